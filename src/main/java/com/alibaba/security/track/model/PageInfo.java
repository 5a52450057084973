/*
 * Serializable holder for the current page, view and params strings; it has setters only, and
 * TrackApi stores and returns one instance through TrackManager.
 */
package com.alibaba.security.track.model;

import java.io.Serializable;

public class PageInfo implements Serializable {

    @com.alibaba.a.a.b_2(b = "page")
    private String page;
    @com.alibaba.a.a.b_2(b = "view")
    private String view;
    @com.alibaba.a.a.b_2(b = "params")
    private String params;

    public void setPage(String page) {
        this.page = page;
    }

    public void setView(String view) {
        this.view = view;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
