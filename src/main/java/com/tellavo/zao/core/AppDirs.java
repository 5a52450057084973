/*
 * Holds the application and a base directory under its internal files dir, from which image and
 * log subdirectories are created on demand. init must run before anything else, because every path
 * is built from the application it stores. clearCache deletes the base directory tree, skipping
 * any entry whose name is in the preserved list at any depth; a directory still holding a
 * preserved entry survives, since File.delete fails on a non-empty directory.
 */
package com.tellavo.zao.core;

import android.app.Application;

import com.galravan.mdlog.MDLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDirs {
    private static String baseDir;
    private static Application app;
    private static final List<String> preservedNames = new ArrayList<>();

    static {
        preservedNames.add("recorder_model");
        preservedNames.add("recorder_filter");
    }

    public static void init(Application application) {
        app = application;
        initBaseDir();
    }

    public static Application getApplication() {
        return app;
    }

    private static void initBaseDir() {
        File f = new File(app.getFilesDir(), "/Zao/");
        if (!f.exists()) {
            // mkdir creates only the last level, which is enough because getFilesDir returns an
            // existing directory.
            f.mkdir();
        }
        baseDir = f.getAbsolutePath();
    }

    public static File getImageDir() {
        // mkdirs also recreates the base directory, so this still works after clearCache removed
        // it.
        File dir = new File(baseDir, "/img/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getLogDir() {
        File dir = new File(baseDir, "/mdlog/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        try {
            deleteRecursively(new File(baseDir));
        } catch (Exception t) {
            MDLog.printErrStackTrace("ZAO", t);
        }
    }

    /**
     * 递归删除文件或文件目录
     */
    private static void deleteRecursively(File file) {
        // 递归删除文件目录下的文件
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; the resulting exception is caught and logged
            // in clearCache.
            for (File item : file.listFiles()) {
                // 跳过特殊名称
                if (preservedNames.contains(item.getName())) {
                    continue;
                }
                deleteRecursively(item);
            }
        }
        // 删除文件
        file.delete();
    }
}
