/*
 * File helpers, where the writing ones create missing parent directories first. writeBytes,
 * readBytes, copyStreamToFile and deleteRecursively report failure as false or null, while
 * copyFile and copyFileChannel let IOException through.
 */
package com.tellavo.zao.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * File copies, reads and writes. The boolean methods report failure instead of throwing.
 */
public class FileUtils {

    public static boolean writeBytes(byte[] bytes, File file) {
        if (bytes == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, opening the file below throws and the method returns false.
            parent.mkdirs();
        }
        // An existing file is overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                // An early end of stream stops the loop and leaves the rest of the array
                // zero-filled.
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyFileChannel(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both channels close when the block ends, even if the transfer throws; an existing dst is
        // overwritten.
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        copyFileChannel(src, dst);
    }

    public static boolean copyStreamToFile(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Naming the caller's stream in the try closes it too, on success or failure.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for plain files, so they go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; if a child remains, the directory is not empty and
                // the final delete returns false.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
