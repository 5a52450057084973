/*
 * Each call rebuilds the path from Radar's context and creates the folder when absent, so callers
 * can write into it straight away.
 */
package com.galravan.radar.core.util;

import com.galravan.radar.core.Radar;

import java.io.File;

/**
 * Radar's directories under the app's files dir: radar/log and radar/stack.
 */
public class PathUtil {
    public static File getLogDir() {
        return dir("log");
    }

    public static File getStackDir() {
        return dir("stack");
    }

    private static File dir(String name) {
        File dir = new File(new File(Radar.getContext().getFilesDir(), "radar"), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
