/*
 * Registers itself once for the application's activity callbacks. From them it keeps the last ten
 * created activity names, the resumed page and the one before it, and a count of started
 * activities. When that count rises from zero the listeners receive onForeground, and when it
 * falls back to zero they receive onBackground.
 */
package com.galravan.radar.core.pagepath;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities of the app: the page on top, the one before it, the last pages opened,
 * and foreground / background changes.
 */
public class PagePathManager implements Application.ActivityLifecycleCallbacks {
    private static final int MAX_PATH = 10;
    private static final PagePathManager INSTANCE = new PagePathManager();

    private final LinkedList<String> path = new LinkedList<>();
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private String currentPage;
    private String pageName;
    private String lastPage;
    private int startedCount;
    /**
     * Makes init idempotent, so repeated Radar setup does not register the callbacks twice.
     */
    private boolean registered;

    public static PagePathManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (!registered && application != null) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getPageName() {
        return pageName;
    }

    public String getLastPage() {
        return lastPage;
    }

    /**
     * Copied under the lock, so the caller gets a snapshot that later activity creations do not
     * change.
     */
    public synchronized JSONArray getPagePath() {
        return new JSONArray(new ArrayList<>(path));
    }

    public void addAppStateListener(AppStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            // The eleventh name pushes out the oldest: after activities A to K are created, the
            // path holds B to K.
            path.add(activity.getClass().getSimpleName());
            if (path.size() > MAX_PATH) {
                path.removeFirst();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the start that moves the count from 0 to 1 announces the
        // foreground.
        if (startedCount++ == 0) {
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String name = activity.getClass().getSimpleName();
        // lastPage changes only when a different activity is resumed: resuming A, then B, then B
        // again leaves lastPage as A.
        if (currentPage != null && !currentPage.equals(name)) {
            lastPage = currentPage;
        }
        currentPage = name;
        pageName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The zero check keeps a stop with no matching start from driving the count negative.
        if (startedCount > 0 && --startedCount == 0) {
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
