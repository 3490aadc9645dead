/*
 * Holds one menu tile: its title, item count, thumbnail URL, target URL and a position. All fields
 * are set once in the constructor and only read through getters, with no setters.
 */
package com.torvifen.app.menu;

public class MenuModel {

    private String menuTitle;
    private int itemCount;
    private String thumbnailUrl;
    private String menuURL;
    private int position;

    public MenuModel(String menuTitle, int itemCount, String thumbnailUrl, String menuURL, int position) {
        this.menuTitle = menuTitle;
        this.itemCount = itemCount;
        this.thumbnailUrl = thumbnailUrl;
        this.menuURL = menuURL;
        this.position = position;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMenuURL() {
        return menuURL;
    }

    public int getPosition() {
        return position;
    }

}
