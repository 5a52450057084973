/*
 * Wraps android.util.Log so every message goes out under the one tag "RPVerify", with the caller's
 * tag joined to the text by '#'. Every method returns at once when the public static enabled flag
 * is false, so clearing it silences all output process-wide.
 */
package com.alibaba.security.log;

import android.util.Log;

public class Logger {

    private static String TAG = "RPVerify";

    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String info) {
        if (!enabled) return;
        // Texts over 4000 characters go out as 4000-character pieces with the same prefix; a
        // 9000-character text gives pieces 0–4000, 4000–8000 and 8000–9000. A null info throws
        // NullPointerException here, while the other methods print "null".
        if (info.length() > 4000) {
            // 超长日志按4000字符分段输出
            for (int i = 0; i < info.length(); i += 4000) {
                if (i + 4000 < info.length()) {
                    Log.d(TAG, tag + "#" + info.substring(i, i + 4000));
                } else {
                    Log.d(TAG, tag + "#" + info.substring(i, info.length()));
                }
            }
        } else {
            Log.d(TAG, tag + "#" + info);
        }
    }

    public static void info(String tag, String info) {
        if (!enabled) return;
        Log.i(TAG, tag + "#" + info);
    }

    public static void error(String tag, String info, Throwable throwable) {
        if (!enabled) return;
        Log.e(TAG, tag + "#" + info, throwable);
    }

    /**
     * Unlike the other overloads, no caller tag is prefixed; info is logged as given.
     */
    public static void error(String info, Throwable throwable) {
        if (!enabled) return;
        Log.e(TAG, info, throwable);
    }

    public static void error(String tag, String info) {
        if (!enabled) return;
        Log.e(TAG, tag + "#" + info);
    }

    public static void warn(String tag, String info) {
        if (!enabled) return;
        Log.w(TAG, tag + "#" + info);
    }

    public static void verbose(String tag, String info) {
        if (!enabled) return;
        Log.v(TAG, tag + "#" + info);
    }

}
