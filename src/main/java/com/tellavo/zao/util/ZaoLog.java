/*
 * Forwards error, debug and exception logs to MDLog, under the "ZAO" tag or a caller-given tag,
 * only while the enabled flag is set.
 */
package com.tellavo.zao.util;

import com.galravan.mdlog.MDLog;

/**
 * MDLog 的 ZAO 特定封装
 */
@Deprecated
public class ZaoLog {
    /**
     * Defaults to false, and no method in this class changes it, so every log call here does
     * nothing while it stays false.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logException(final String tag, final Throwable ex) {
        if (enabled) {
            MDLog.printErrStackTrace(tag, ex);
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            MDLog.e("ZAO", msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            MDLog.d("ZAO", msg);
        }
    }

    public static void logDebugTag(String tag, String msg) {
        if (enabled) {
            MDLog.d(tag, msg);
        }
    }

    public static void logErrorTag(String tag, String msg) {
        if (enabled) {
            MDLog.e(tag, msg);
        }
    }
}
