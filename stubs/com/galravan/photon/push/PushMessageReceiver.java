/*
 * Stand-in for the Photon push SDK's PushMessageReceiver (not served by Maven Central): the callback
 * object an app hands to PhotonPushManager.init.
 */
package com.galravan.photon.push;

import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;

public abstract class PushMessageReceiver {
    /** Returns true when the app handled (or suppressed) the notification itself. */
    public boolean onNotificationShow(MoNotify message) {
        return false;
    }

    public boolean onNotificationMessageClicked(MoNotify message) {
        return false;
    }

    public void onReceivePassThroughMessage(MoMessage message) {
    }

    public void onCommand(int command, int reason, String payload) {
    }

    public void onToken(int type, String token, String command) {
    }

    public int getSmallIcon(String channel) {
        return 0;
    }

    public boolean isHuaweiPushOpen() {
        return false;
    }

    public boolean isMiPushOpen() {
        return false;
    }

    public boolean isMeizuPushOpen() {
        return false;
    }

    public boolean isOppoPushOpen() {
        return false;
    }

    public boolean isVivoPushOpen() {
        return false;
    }
}
