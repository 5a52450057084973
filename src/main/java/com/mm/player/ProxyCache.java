/*
 * Contract for preloading media by URL, cancelling preloads and querying cache state, with
 * callbacks per key and task id.
 */
package com.mm.player;

import android.net.Uri;

public interface ProxyCache {
    boolean preload(String url);

    void cancelPreload(String url);

    boolean isCached(String url);

    int getCacheState(Uri uri);

    interface ProxyCacheListener {
        void onPreloadComplete(String key, long taskId);

        void onPreloadError(String key, long taskId);
    }
}
