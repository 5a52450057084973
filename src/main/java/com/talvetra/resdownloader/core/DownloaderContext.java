package com.talvetra.resdownloader.core;

import android.content.Context;

/**
 * The context the resource downloader works with; the app keeps it pointed at the application
 * (or the resumed activity).
 */
public class DownloaderContext {
    public static Context context;
}
