/*
 * Groups photos under one album directory and compares folders by name plus directory path. Photos
 * are appended in order to a live list, and getPhotoPaths pulls out their paths while skipping
 * camera entries.
 */
package com.tellavo.zao.ui.photopicker.entity;

import com.mm.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolder {

    private String id;
    private String name; // folder name
    private String dirPath; // folder path
    private String cover; // cover path
    private List<Photo> photos = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PhotoFolder)) return false;

        PhotoFolder that = (PhotoFolder) obj;
        // equals and hashCode both dereference name and dirPath, so both must be set before a
        // folder is compared or hashed.
        if (!this.name.equals(that.name)) {
            return false;
        }
        // A folder whose dirPath is empty never equals another instance, even one with the same
        // name and an empty path.
        if (StringUtils2.isEmpty(this.dirPath)) {
            return false;
        }
        return this.dirPath.equals(that.dirPath);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + dirPath.hashCode();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Returns the backing list itself, so changes made through it show up in getPhotoPaths.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * For example, photos [camera entry, a, b] give ["a", "b"], in their original order.
     */
    public List<String> getPhotoPaths() {
        List<String> photoPaths = new ArrayList<>(photos.size());
        for (Photo p : photos) {
            if (p.isCamera()) {
                continue;
            }
            photoPaths.add(p.path);
        }
        return photoPaths;
    }

    public void addPhoto(Photo photo) {
        this.photos.add(photo);
    }

}
