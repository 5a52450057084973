/*
 * Filters incoming broadcasts for subclasses: the analytics hook runs first, intents that are null
 * or have an empty action are dropped, and the rest are logged and passed to handleIntent.
 */
package com.tellavo.zao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tellavo.zao.util.ZaoLog;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Final, so every subclass keeps the hook and the action check and overrides only
     * handleIntent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (null == intent || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        ZaoLog.logDebug("收到广播 " + intent.getAction() + "  " + intent.getExtras());
        handleIntent(intent);
    }

    public abstract void handleIntent(Intent intent);
}
