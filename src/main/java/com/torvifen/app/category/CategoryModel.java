/*
 * Holds one category parsed from the server response: its link, thumbnail URL, display name and
 * video count, set once in the constructor and exposed through getters only.
 */
package com.torvifen.app.category;

public class CategoryModel {

    private String categoryUrl;
    private String thumbnailUrl;
    private String categoryName;
    private int itemCount;

    /**
     * itemCount is the entry's video count, which is positive for every item CategoryActivity
     * keeps.
     */
    public CategoryModel(String categoryUrl, String thumbnailUrl, String categoryName, int itemCount) {
        this.categoryUrl = categoryUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.categoryName = categoryName;
        this.itemCount = itemCount;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getItemCount() {
        return itemCount;
    }
}
