package com.tellavo.zao.models.im;

/** Data of a shared-album chat message: the album template, its cover and title, and the picture index. */
public class AlbumImagesSourceModel {
    private String id;
    private String title;
    private String cover;
    private int index;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public int getIndex() {
        return index;
    }
}
