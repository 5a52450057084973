package com.galravan.radar.core.util;

/**
 * The page-speed kit's name for LogUtil.
 */
public class RadarLogger {
    public static void debug(String msg) {
        LogUtil.log(msg);
    }

    public static void warn(String msg) {
        LogUtil.logMessage(msg);
    }
}
