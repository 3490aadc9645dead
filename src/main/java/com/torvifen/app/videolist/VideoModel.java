/*
 * Maps one video to a row of the ActiveAndroid Videos table, with the video id, thumbnail, title,
 * count URL and length as columns. It also carries a selection flag that the list screens use.
 */
package com.torvifen.app.videolist;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One video of a list; saved to the favourites table, where each video id stands once. The
 * selection is screen state only and is not stored.
 */
@Table(name = "Videos")
public class VideoModel extends Model {

    /**
     * Unique, so the same video id cannot be saved as two rows.
     */
    @Column(name = "VideoId", unique = true)
    private String videoId;
    @Column(name = "ThumbnailUrl")
    private String thumbnailUrl;
    @Column(name = "Title")
    private String title;
    @Column(name = "ViewCountUrl")
    private String viewCountURL;
    @Column(name = "Length")
    private int length;
    private boolean isSelected;

    /**
     * The no-argument constructor lets ActiveAndroid create instances when it reads rows.
     */
    public VideoModel() {
        super();
    }

    public VideoModel(String videoId, String thumbnailUrl, String title, String viewCountURL, int length) {
        super();
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;
        this.viewCountURL = viewCountURL;
        this.length = length;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getViewCountURL() {
        return viewCountURL;
    }

    public int getLength() {
        return length;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
