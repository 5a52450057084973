/*
 * Sends and registers broadcasts through LocalBroadcastManager bound to the application context,
 * so they stay inside this process; receivers registered here are released with
 * unregisterReceiver.
 */
package com.tellavo.zao.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.util.ZaoLog;

public class BroadcastUtils {

    /**
     * 发送广播
     */
    public static void sendBroadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * 发送广播
     */
    public static void sendBroadcast(Intent intent) {
        final Application application = AppDirs.getApplication();
        ZaoLog.logDebug("发送广播 " + intent.getAction() + "    " + intent.getExtras());
        // A copy of the caller's intent is sent, made with the Intent copy constructor, rather
        // than the caller's own object.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(intent));
    }

    /**
     * Registers the receiver once per action, each with its own single-action IntentFilter; a null
     * receiver or a null actions array is logged and ignored, and an empty array registers
     * nothing.
     */
    public static void registerActions(BroadcastReceiver receiver, String... actions) {
        final LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(AppDirs.getApplication());
        if (receiver == null || actions == null) {
            ZaoLog.logError("receiver is null");
            return;
        }
        for (String action : actions) {
            localManager.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * LocalBroadcastManager removes every filter held for this receiver in one call, however many
     * actions registerActions added.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(AppDirs.getApplication()).unregisterReceiver(receiver);
    }
}
