package com.talvetra.resdownloader.manager;

import android.content.Context;

import com.talvetra.resdownloader.core.DownloaderContext;

import java.io.File;

/**
 * Where each named resource (model files and the like) lives once downloaded:
 * {@code <filesDir>/resdownloader/<name>}. A file that has not arrived yet does not exist.
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public File getResourceFile(String name) {
        Context context = DownloaderContext.context;
        if (context == null || name == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "resdownloader"), name);
    }

    public File getResource(String name) {
        return getResourceFile(name);
    }
}
