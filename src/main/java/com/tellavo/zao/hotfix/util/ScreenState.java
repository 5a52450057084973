/*
 * Registers a one-shot screen-off receiver as soon as it is constructed; the receiver calls the
 * listener and then unregisters itself from the same context, so the caller has nothing to keep or
 * close.
 */
package com.tellavo.zao.hotfix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Waits for the next screen-off and then calls the listener once.
 */
public class ScreenState {
    public interface IOnScreenOff {
        void onScreenOff();
    }

    public ScreenState(final Context context, final IOnScreenOff onScreenOffInterface) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Only the screen-off action calls the listener, and a null listener is allowed.
                if (Intent.ACTION_SCREEN_OFF.equals(intent == null ? null : intent.getAction())) {
                    if (onScreenOffInterface != null) {
                        onScreenOffInterface.onScreenOff();
                    }
                }
                // Unregisters after the first delivery, so the listener runs at most once per
                // ScreenState.
                context.unregisterReceiver(this);
            }
        }, filter);
    }
}
