/*
 * Keeps the latest network availability, starting as connected, and re-reads it from NetworkUtils
 * whenever a broadcast with an action reaches it.
 */
package com.tellavo.zao.broadcast;

import android.content.Intent;

import com.tellavo.zao.util.NetworkUtils;

public class ConnectionStateReceiver extends BaseBroadcastReceiver {

    private boolean connected = true;

    @Override
    public void handleIntent(Intent intent) {
        boolean connected = NetworkUtils.isNetworkAvailable();
        if (connected) {
            boolean wasConnected = this.connected;
        }
        this.connected = connected;
    }
}
