package com.talvetra.resdownloader.log;

import com.galravan.mdlog.MDLog;

/**
 * The resource downloader's log, written through MDLog.
 */
public class MLog {
    public static void d(String tag, String msg) {
        MDLog.d(tag, msg);
    }
}
