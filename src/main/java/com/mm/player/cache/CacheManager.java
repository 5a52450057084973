/*
 * Registers a connectivity receiver on the application context at construction and forwards each
 * broadcast to the callback field.
 */
package com.mm.player.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/** Tells its callback when the network changes (connectivity broadcasts). */
public class CacheManager {

    public interface NetworkCallback {
        void onNetworkChanged();
    }

    /**
     * Read at every broadcast, so it may be set after construction; while it is null, broadcasts
     * are dropped.
     */
    public NetworkCallback callback;

    public CacheManager(Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (callback != null) {
                    callback.onNetworkChanged();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
