package com.mm.player.analytics.cache;

import java.io.File;
import java.io.IOException;

/**
 * A folder of marker files, one per key: edit gives a temporary file to write, completeEdit with
 * success moves it in place; get gives the file of a committed key or null.
 */
public class DiskCache {

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache open(File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new DiskCache(dir);
    }

    public File get(String key) {
        File f = new File(dir, key);
        return f.exists() ? f : null;
    }

    /** Null while another edit of the key is open. */
    public synchronized CacheEditor edit(String key) throws IOException {
        File tmp = new File(dir, key + ".tmp");
        if (!tmp.createNewFile()) {
            return null;
        }
        return new CacheEditor(key, tmp);
    }

    public static void completeEdit(DiskCache cache, CacheEditor editor, boolean success) throws IOException {
        synchronized (cache) {
            if (success) {
                File target = new File(cache.dir, editor.key);
                if (!editor.file.renameTo(target)) {
                    throw new IOException("cannot commit " + editor.key);
                }
            } else {
                editor.file.delete();
            }
        }
    }

    public static class CacheEditor {
        final String key;
        final File file;
        public boolean committed;

        CacheEditor(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /** Drops the temporary file of an edit that was not committed. */
        public void finish() {
            if (!committed) {
                file.delete();
            }
        }
    }
}
