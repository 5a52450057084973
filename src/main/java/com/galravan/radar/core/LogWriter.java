/*
 * Keeps extra fields in its own JSON object and copies them over the base fields in toJson, so a
 * key such as type set here replaces the base value.
 */
package com.galravan.radar.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A record that fills its JSON as it goes (the ANR writer); getType is its log type.
 */
public abstract class LogWriter extends BaseLog {
    protected JSONObject json = new JSONObject();

    /**
     * getLogType returns this value, so the subclass's type decides both the record's file name
     * and its type field.
     */
    public abstract int getType();

    @Override
    public int getLogType() {
        return getType();
    }

    public void setCurrentPage(String page) {
        try {
            json.put("currentPage", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject root = super.toJson();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                root.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }
}
