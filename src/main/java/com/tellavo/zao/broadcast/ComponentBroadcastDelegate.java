/*
 * Keeps the receivers a component registers through it and, when an ON_DESTROY event reaches
 * onStateChanged, unregisters all of them from the local broadcast manager and drops the list.
 */
package com.tellavo.zao.broadcast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.tellavo.zao.util.ZaoLog;

import java.util.ArrayList;

/**
 * 注册broadcast receiver
 * 绑定组件的生命周期，组件销毁时自动销毁receiver
 */
public class ComponentBroadcastDelegate implements LifecycleEventObserver {
    /**
     * Created on the first registration and set back to null after clearing, so it is null
     * whenever nothing is held.
     */
    private ArrayList<BaseBroadcastReceiver> receivers = null;

    private void clearReceivers() {
        if (receivers == null) {
            return;
        }
        for (BaseBroadcastReceiver receiver : receivers) {
            BroadcastUtils.unregisterReceiver(receiver);
        }
        receivers.clear();
        receivers = null;
    }

    /**
     * Returns false only for a null receiver; a receiver already held is not added twice, but the
     * actions passed now are still registered for it.
     */
    public final boolean registerReceiver(BaseBroadcastReceiver receiver, String... actions) {
        if (receiver == null) {
            return false;
        }
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        BroadcastUtils.registerActions(receiver, actions);
        return true;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            ZaoLog.logDebug("ComponentBroadcastDelegate clearBroadcastReceiver");
            clearReceivers();
        }
    }
}
