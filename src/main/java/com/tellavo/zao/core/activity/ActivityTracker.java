package com.tellavo.zao.core.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galravan.mdlog.MDLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records each activity from creation to destruction and counts started activities to report
 * foreground and background changes. Callbacks arrive only after this is registered on the
 * Application.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Key of the most recently resumed activity that has a record. Static accessors read it
     * without locking.
     */
    public static String currentActivityKey;
    public static final Map<String, ActivityRecord> activityRecords = new ConcurrentHashMap<>();
    /**
     * Number of activities started but not yet stopped. The count is per instance, so one
     * registered tracker should own it.
     */
    private int startedCount = 0;

    /**
     * Called when activity is first created; saves a record for the newly created activity
     * @param activity the created activity
     * @param savedInstanceState activity's saved state
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRecords.put(activityKey(activity), new ActivityRecord(activity, false));
    }

    /**
     * Called when activity is started. If it is the first started activity, notify
     * AppStateDispatcher that the app entered the foreground
     * @param activity the started activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0→1 step notifies. When one activity opens another, the new one starts before
        // the old one stops, so the count stays at 1 or more and nothing fires.
        startedCount++;
        if (startedCount == 1) {
            AppStateDispatcher.notifyForeground();
        }
    }

    /**
     * Called when activity is in foreground. Set the resumed variable in the record to true
     * and remember the activity as the current one
     * @param activity the resumed activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        MDLog.d("Lifecycle", "%s@%d : onActivityResumed", activity.getClass().getName(), activity.hashCode());
        // An activity created before registration has no record, so it is never made current.
        ActivityRecord record = activityRecords.get(activityKey(activity));
        if (record != null) {
            record.resumed = true;
            currentActivityKey = activityKey(activity);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        MDLog.d("Lifecycle", "%s@%d : onActivityPaused", activity.getClass().getName(), activity.hashCode());
        ActivityRecord record = activityRecords.get(activityKey(activity));
        if (record != null) {
            record.resumed = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Only the 1→0 step notifies background.
        if (startedCount == 0) {
            AppStateDispatcher.notifyBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityRecords.remove(activityKey(activity));
        String key = currentActivityKey;
        if (key != null) {
            ActivityRecord r = activityRecords.get(key);
            if (r != null && r.activity == activity)
                currentActivityKey = null;
        }
    }

    /**
     * Key is the class name plus the hex hashCode, e.g. "com.x.MainActivity@1a2b3c". Two instances
     * of one class with equal hashCode share a record.
     */
    private static String activityKey(Object object) {
        return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
    }

    /**
     * Returns null when no key is set or its record has been removed.
     */
    public static Activity getCurrentActivity() {
        String key = currentActivityKey;
        if (key != null) {
            ActivityRecord record = activityRecords.get(key);
            if (record != null) return record.activity;
        }
        return null;
    }

    /**
     * The resumed flag is set in onActivityResumed and cleared in onActivityPaused.
     */
    public static class ActivityRecord {
        public boolean resumed;
        public Activity activity;

        public ActivityRecord(Activity activity, boolean resumed) {
            this.activity = activity;
            this.resumed = resumed;
        }
    }
}
