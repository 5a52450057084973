/*
 * Writes error messages to the Android log under the caller's tag.
 */
package com.dorviria.xscan.utils;

import android.util.Log;

/** The scan SDK's log. */
public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
