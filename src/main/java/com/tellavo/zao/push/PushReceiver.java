/*
 * Handles push SDK callbacks. Before a notification shows, it starts an IM login if an account is
 * signed in and fills in the default channel. It also stops the notification when the user already
 * has a chat open with the sender. The other callbacks log and, where they override base
 * behaviour, call the base class. The last overrides give the small icon and switch the vendor
 * push channels on or off.
 */
package com.tellavo.zao.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.PushMessageReceiver;
import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.im.client.ImSessionManager;
import com.tellavo.zao.ui.activity.ChatActivity;
import com.tellavo.zao.util.ZaoLog;
import com.mm.util.thread.Scheduler;

import java.net.URISyntaxException;

public class PushReceiver extends PushMessageReceiver {

    public static int showCount;

    @Override
    public boolean onNotificationShow(MoNotify message) {
        // The login is handed to Scheduler rather than called directly in this method.
        if (AccountManager.getInstance().isLogin()) {
            Scheduler.execute(2, new Runnable() {
                @Override
                public void run() {
                    ImSessionManager.login();
                }
            });
        }

        ZaoLog.logErrorTag("PushReceiver", "---->>onNotificationShow" + ": " + showCount);
        // An empty or null channelId falls back to the channel that
        // PushHelper.createNotificationChannel creates.
        if (TextUtils.isEmpty(message.channelId)) {
            message.channelId = "com.tellavo.zao.default";
        }
        Activity topActivity = ZaoApp.getTopActivity();
        //正在与推送发送者聊天时，不再弹出通知
        if (ZaoApp.isAppOnForeground() && topActivity != null && topActivity instanceof ChatActivity) {
            String currentUserId = ((ChatActivity) topActivity).getCurrentUserId();
            String action = null;
            if (!TextUtils.isEmpty(message.action)) {
                try {
                    // message.action is parsed as an intent URI, and its "from" extra is compared
                    // with the open chat's user id. For example, an open chat with user "u1" and
                    // from = "u1" returns true without calling the base class.
                    action = Intent.parseUri(message.action, 0).getStringExtra("from");
                    if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(action)) {
                        return true;
                    }
                } catch (URISyntaxException e) {
                    MDLog.printErrStackTrace("PushReceiver", e);
                }
            }
        }

        return super.onNotificationShow(message);
    }

    @Override
    public boolean onNotificationMessageClicked(MoNotify message) {
        return super.onNotificationMessageClicked(message);
    }

    @Override
    public void onReceivePassThroughMessage(MoMessage message) {
        ZaoLog.logErrorTag("PushReceiver", "---->>onReceivePassThroughMessage" + ": " + message);
        super.onReceivePassThroughMessage(message);
    }

    @Override
    public void onCommand(int command, int reason, String payload) {
        // This callback only logs the payload. The command and reason codes are not used.
        ZaoLog.logErrorTag("PushReceiver", "---->>onCommand" + ": " + payload);
    }

    @Override
    public void onToken(int type, String token, String command) {
        ZaoLog.logErrorTag("PushReceiver", "---->>onToken" + ": " + token);
    }

    @Override
    public int getSmallIcon(String channel) {
        // The same icon is returned for every channel, since the channel argument is ignored.
        return R.mipmap.ic_notification;
    }

    @Override
    public boolean isHuaweiPushOpen() {
        return true;
    }

    @Override
    public boolean isMiPushOpen() {
        return true;
    }

    @Override
    public boolean isMeizuPushOpen() {
        // All vendor flags here return true except this one.
        return false;
    }

    @Override
    public boolean isOppoPushOpen() {
        return true;
    }

    @Override
    public boolean isVivoPushOpen() {
        return true;
    }
}
