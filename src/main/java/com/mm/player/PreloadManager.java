package com.mm.player;

/**
 * The player's preload queue as the pages see it: one instance that drops the pending preload of
 * a URL from the proxy cache before that URL is played or its page goes away.
 */
public class PreloadManager {
    private static final PreloadManager INSTANCE = new PreloadManager();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    public void cancelPreload(String url) {
        PlayerManager.getProxy().cancelPreload(url);
    }
}
