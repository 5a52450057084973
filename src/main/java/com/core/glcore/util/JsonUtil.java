/*
 * Serialises and parses JSON through one Gson shared by every caller of getInstance. The instance
 * is created when the class loads, so no setup call is needed.
 */
package com.core.glcore.util;

import com.google.gson.Gson;

/** The media libraries' JSON (Gson, keys from the fields' @SerializedName). */
public final class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
