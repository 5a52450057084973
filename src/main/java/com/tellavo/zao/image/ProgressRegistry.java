/*
 * Holds one progress listener per URL in a concurrent map, so entries can be read and changed from
 * different threads.
 */
package com.tellavo.zao.image;

import com.tellavo.zao.http.progress.ProgressListener2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Progress listeners of image downloads, keyed by URL.
 */
public class ProgressRegistry {
    /**
     * ConcurrentHashMap rejects null keys and values, hence the null checks below.
     */
    private static final Map<String, ProgressListener2> listeners = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener2 listener) {
        if (url != null && listener != null) {
            // A second listener for the same URL replaces the first.
            listeners.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        if (url != null) {
            listeners.remove(url);
        }
    }

    public static ProgressListener2 getListener(String url) {
        // A null url gets null instead of an exception.
        return url == null ? null : listeners.get(url);
    }
}
