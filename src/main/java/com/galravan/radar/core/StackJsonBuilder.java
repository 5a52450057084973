/*
 * Turns a thread's name, id, description and stack into one JSON object, with each frame stored as
 * its toString text in the stack array.
 */
package com.galravan.radar.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StackJsonBuilder {
    private final String name;
    private final long id;
    private final String desc;
    private final StackInfo stackInfo;

    public StackJsonBuilder(String name, long id, String desc, StackInfo stackInfo) {
        this.name = name;
        this.id = id;
        this.desc = desc;
        this.stackInfo = stackInfo;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("id", id);
            json.put("desc", desc);
            JSONArray stack = new JSONArray();
            // A null stack info gives an empty array, so the stack key is always present; a null
            // name or desc leaves its key out.
            if (stackInfo != null) {
                for (StackTraceElement element : stackInfo.getElements()) {
                    stack.put(element.toString());
                }
            }
            json.put("stack", stack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
