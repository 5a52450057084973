/*
 * Sends Radar's messages to Android's log under one tag. The debug flag is read from RadarConfig
 * on every call, so switching it takes effect at once; info, error and throwable lines are written
 * regardless.
 */
package com.galravan.radar.core.util;

import android.util.Log;

import com.galravan.radar.core.config.RadarConfig;

/**
 * Radar's log: debug lines only when the config asks for them, errors always.
 */
public class LogUtil {
    private static final String TAG = "Radar";

    public static void log(String msg) {
        if (RadarConfig.getInstance().isPrintDebugLog()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * The format is applied only when debug logging is on, so callers pay nothing for formatting
     * otherwise.
     */
    public static void log(String format, Object... args) {
        if (RadarConfig.getInstance().isPrintDebugLog()) {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void logMessage(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void printWarning(Throwable t) {
        Log.w(TAG, "warning", t);
    }
}
