package com.mm.player;

import android.net.Uri;

/**
 * A single instance is obtained through PlayerManager.getProxy().
 */
public interface ProxyCache {
    void preload(String url);

    boolean isCached(String url);

    boolean isCacheComplete(String key);

    int getCacheState(Uri uri);

    interface ProxyCacheListener {
        void onProgress(String param, long percent);

        void onComplete(String param, long errCode);
    }
}
