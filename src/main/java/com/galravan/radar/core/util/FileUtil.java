/*
 * Writes a string to a file as UTF-8 bytes, replacing or appending, and turns an IOException into
 * a false result after logging it as a warning through LogUtil.
 */
package com.galravan.radar.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /** Writes text as UTF-8, creating parent directories; false on any failure. */
    public static boolean write(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Parent directories are made only when missing; a bare file name has a null parent and
        // needs none.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append true adds to the end of an existing file and false truncates it first;
        // try-with-resources closes the stream on both paths.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.printWarning(e);
            return false;
        }
    }

    public static boolean writeToFile(File file, String text, boolean append) {
        return write(file, text, append);
    }
}
