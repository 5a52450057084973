/*
 * Called by PagePathManager as the app enters the foreground or background.
 */
package com.galravan.radar.core.pagepath;

public interface AppStateListener {
    void onForeground();

    void onBackground();
}
