package com.tellavo.zao.common;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps which activities have gone idle (no resume for a while, see VideoPreviewAct.startIdleTimer).
 * markActive clears the mark again.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final Set<Activity> idleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void markActive(Activity activity) {
        idleActivities.remove(activity);
    }

    public synchronized void markIdle(Activity activity) {
        idleActivities.add(activity);
    }
}
