package com.galravan.radar.core.util;

import java.io.File;

/**
 * The page-speed kit's name for FileUtil.
 */
public class FileUtils {
    public static boolean writeString(File file, String text, boolean append) {
        return FileUtil.write(file, text, append);
    }
}
