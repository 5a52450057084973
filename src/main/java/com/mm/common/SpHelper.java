/*
 * Reads and writes strings in one private preferences file; AppContextHolder.init must have run
 * first, since prefs() dereferences its context.
 */
package com.mm.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.common.app.AppContextHolder;

/** The SDK's own preferences ("mm_sdk"), in the context AppContextHolder holds. */
public final class SpHelper {

    private SpHelper() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("mm_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, while a read right after already sees the new value
        // in memory.
        prefs().edit().putString(key, value).apply();
    }
}
