package com.galravan.radar.core.pagepath;

import org.json.JSONArray;

/**
 * The page path as the page-speed kit reads it; PagePathManager keeps it.
 */
public class PagePathRecorder {
    private static final PagePathRecorder INSTANCE = new PagePathRecorder();

    public static PagePathRecorder getInstance() {
        return INSTANCE;
    }

    public JSONArray getPagePath() {
        return PagePathManager.getInstance().getPagePath();
    }
}
