/*
 * Stand-in for the Photon push SDK's PhotonPushManager (vendor push channels, not served by Maven Central):
 * it keeps the receiver and alias the app gives it; no push channel connects, so no message arrives.
 */
package com.galravan.photon.push;

import android.content.Context;
import android.content.Intent;

public class PhotonPushManager {
    public static boolean CHANNEL_MODE = false;
    private static final PhotonPushManager INSTANCE = new PhotonPushManager();

    private PushMessageReceiver receiver;
    private String alias;

    public static PhotonPushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, PushMessageReceiver receiver) {
        this.receiver = receiver;
    }

    public void registerWithAlias(String alias) {
        this.alias = alias;
    }

    public void unAlias(String alias) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
    }

    public void logPushClick(Intent intent) {
    }
}
