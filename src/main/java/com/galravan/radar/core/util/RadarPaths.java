package com.galravan.radar.core.util;

import java.io.File;

/**
 * The page-speed kit's name for PathUtil.
 */
public class RadarPaths {
    public static File getStackTraceDir() {
        return PathUtil.getStackDir();
    }
}
