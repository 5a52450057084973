/*
 * Keeps one process-wide foreground flag and passes foreground and background changes on to named
 * listeners. ActivityTracker calls the package-private notify methods when its started-activity
 * count rises to 1 or falls to 0, so listeners hear about each change once.
 */
package com.tellavo.zao.core.activity;

import com.galravan.mdlog.MDLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStateDispatcher {

    /**
     * Keyed by name, so adding a second listener under an existing name replaces the first one.
     */
    private static Map<String, AppStateListener> listeners = new ConcurrentHashMap<>();
    /**
     * Volatile, so isForeground on any thread sees the latest value the notify methods wrote.
     */
    private static volatile boolean foreground = false;

    public static boolean isForeground() {
        return foreground;
    }

    static void notifyForeground() {
        foreground = true;
        MDLog.i("AppEvent","app enter");
        for (AppStateListener l : listeners.values()) {
            l.onForeground();
        }
    }

    static void notifyBackground() {
        foreground = false;
        MDLog.i("AppEvent","app exit");
        for (AppStateListener l : listeners.values()) {
            l.onBackground();
        }
    }

    public static void addListener(String name, AppStateListener listener) {
        listeners.put(name, listener);
    }

    public interface AppStateListener {
        void onForeground();
        void onBackground();
    }
}
