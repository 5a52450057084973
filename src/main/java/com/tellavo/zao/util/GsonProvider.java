package com.tellavo.zao.util;

import com.google.gson.Gson;

/**
 * One shared Gson for parsing server payloads.
 */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
