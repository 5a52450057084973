package com.dorviria.xscan.utils;

/**
 * Folders of the scan SDK. mn is its home folder under external storage; the others lie inside
 * it. toString gives the folder's path.
 */
public enum MDir {
    mn("mn"),
    mn_images("images");

    private final String path;

    MDir(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
