/*
 * Base of each Radar record. The creation time and a random UUID file name are fixed when the
 * object is built, and toJson writes the type, time, user id and, when set, the last page.
 */
package com.galravan.radar.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One Radar record. getFileName names its stack file; toJson holds the common fields.
 */
public abstract class BaseLog {
    private final long time = System.currentTimeMillis();
    private final String fileName = UUID.randomUUID().toString();
    private String lastPage;

    public abstract int getLogType();

    public String getFileName() {
        return fileName;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getLogType());
            json.put("time", time);
            // A null user id removes the key rather than storing null.
            json.put("userId", Radar.getUserId());
            if (lastPage != null) {
                json.put("lastPage", lastPage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
