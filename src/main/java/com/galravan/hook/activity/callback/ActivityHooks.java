/*
 * Passes three activity lifecycle events on to every added BaseLifecycleCallback: pre-create goes
 * to beforeActivityCreate, post-create to afterActivityCreate and destroy to afterActivityDestroy.
 * The first addCallback made after Radar has a context registers one lifecycle listener on the
 * application, and later calls only add to the shared list. A callback added while Radar has no
 * context stays in the list and is reached once a later addCallback registers the listener.
 */
package com.galravan.hook.activity.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galravan.radar.core.Radar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls the added callbacks before and after each activity's onCreate and after its onDestroy,
 * through the application's activity lifecycle callbacks.
 */
public class ActivityHooks {
    /**
     * Copy-on-write, so a callback may add or remove itself while the loops below run over the
     * list without a concurrent-modification error.
     */
    private static final List<BaseLifecycleCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    /**
     * Read and set only under the class lock in addCallback, and set once, so the listener is
     * never registered twice.
     */
    private static boolean registered;

    public static synchronized void addCallback(BaseLifecycleCallback callback) {
        CALLBACKS.add(callback);
        if (!registered && Radar.getContext() != null) {
            registered = true;
            ((Application) Radar.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                    for (BaseLifecycleCallback c : CALLBACKS) {
                        c.beforeActivityCreate(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                    for (BaseLifecycleCallback c : CALLBACKS) {
                        c.afterActivityCreate(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (BaseLifecycleCallback c : CALLBACKS) {
                        c.afterActivityDestroy(activity);
                    }
                }
            });
        }
    }

    /**
     * Not synchronized; the copy-on-write list alone keeps a removal consistent with loops already
     * running.
     */
    public static void removeCallback(BaseLifecycleCallback callback) {
        CALLBACKS.remove(callback);
    }
}
