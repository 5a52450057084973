/*
 * Runs work on the main looper's handler, either at once or after a delay. Tagged posts are
 * wrapped, and each wrapper is recorded in a shared tag-to-list map so that cancelAllRunnables can
 * remove everything still pending under that tag. A wrapper removes itself from the map before it
 * runs its task, and it skips the task if it is no longer listed. The map is guarded by its own
 * lock because posting and cancelling may happen on any thread while wrappers run on the main
 * thread.
 */
package com.mm.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs work on the main thread, optionally after a delay, grouped by a tag (any object, compared with equals)
 * so that everything posted under a tag can be cancelled at once.
 */
public class MainThreadExecutor {
    /**
     * Bound to the main looper, so every posted runnable runs on the main thread whichever thread
     * posted it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each tag to the wrappers still pending under it. A tag's entry is dropped when its list
     * empties, so the map only holds tags with pending work; for example, two posts under one tag
     * give a list of two, the first run leaves one, and the second run removes the entry. Access
     * only under synchronized (tagged).
     */
    private static final Map<Object, List<Runnable>> tagged = new HashMap<>();

    public static void post(Runnable r) {
        handler.post(r);
    }

    /**
     * On the main thread r runs inline and has finished before this returns; from any other thread
     * it is only queued.
     */
    public static void execute(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static void post(Object tag, Runnable r) {
        postDelayed(tag, r, 0);
    }

    public static void post(Object tag, Runnable r, long delayMillis) {
        postDelayed(tag, r, delayMillis);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static void schedule(Object tag, Runnable r, long delayMillis) {
        postDelayed(tag, r, delayMillis);
    }

    /**
     * A null tag is passed straight to the handler untracked, so cancelAllRunnables can never
     * reach it.
     */
    public static void postDelayed(final Object tag, final Runnable r, long delayMillis) {
        if (tag == null) {
            handler.postDelayed(r, delayMillis);
            return;
        }
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (tagged) {
                    List<Runnable> list = tagged.get(tag);
                    // The membership check under the lock covers the gap between
                    // cancelAllRunnables taking the list and calling removeCallbacks: a wrapper
                    // dequeued in that window finds itself gone and does not run r.
                    if (list == null || !list.remove(this)) {
                        return;
                    }
                    if (list.isEmpty()) {
                        tagged.remove(tag);
                    }
                }
                // r runs outside the lock, so other threads can post or cancel while it works.
                r.run();
            }
        };
        synchronized (tagged) {
            List<Runnable> list = tagged.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                tagged.put(tag, list);
            }
            // The wrapper is listed before it is posted. Otherwise a zero-delay wrapper could run
            // on the main thread first, not find itself in the list, and silently skip r.
            list.add(wrapper);
        }
        handler.postDelayed(wrapper, delayMillis);
    }

    /** Cancels everything posted under the tag and not yet run. */
    public static void cancelAllRunnables(Object tag) {
        List<Runnable> list;
        synchronized (tagged) {
            // The list is taken under the lock, but the callbacks are removed outside it; any
            // wrapper that starts in between fails its own membership check.
            list = tagged.remove(tag);
        }
        if (list != null) {
            for (Runnable r : list) {
                handler.removeCallbacks(r);
            }
        }
    }

    public static void cancel(Object tag) {
        cancelAllRunnables(tag);
    }

    public static void cancelByTag(Object tag) {
        cancelAllRunnables(tag);
    }

    public static void cancelAll(Object tag) {
        cancelAllRunnables(tag);
    }

    public static void remove(Object tag) {
        cancelAllRunnables(tag);
    }
}
