/*
 * Watches the main thread from a daemon thread: each round posts a runnable that stamps tick,
 * sleeps the timeout and checks whether the stamp landed. A missed stamp gives one report with the
 * main thread's stack taken then; the reported flag clears once a stamp lands.
 */
package com.galravan.radar.lag.anr.anrwatchdog;

import android.os.Handler;
import android.os.Looper;

import com.galravan.radar.core.Radar;
import com.galravan.radar.core.StackInfo;
import com.galravan.radar.lag.anr.AnrUtils;
import com.galravan.radar.lag.anr.AnrWatcher;
import com.galravan.radar.lag.anr.StackInfoSource;
import com.galravan.radar.lag.anr.ThreadInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a tick to the main thread every 5 s; a tick still pending after 5 s is reported as an ANR
 * (once, until the main thread runs again).
 */
public class AnrWatchDogWatcher extends AnrWatcher {
    private static final long TIMEOUT_MS = 5000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when stopped; the loop runs only while this still points at its own thread, so an old
     * watcher ends after stop or a restart.
     */
    private volatile Thread thread;
    /**
     * Written on the main thread by the posted stamps and read by the watcher after each sleep.
     */
    private volatile long tick;

    @Override
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reported = false;
                while (thread == Thread.currentThread()) {
                    // Derived from the current tick: with tick 0 and the main thread blocked, each
                    // round expects 1 and posts another stamp of 1; once they run, tick equals 1
                    // and the next check clears reported.
                    final long expected = tick + 1;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tick = expected;
                        }
                    });
                    try {
                        Thread.sleep(TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        // The interrupt from stop ends the thread here instead of after the rest
                        // of the sleep.
                        return;
                    }
                    if (tick != expected) {
                        if (!reported) {
                            reported = true;
                            reportAnr(AnrUtils.createAnrInfo(Radar.getContext(), mainStack()));
                        }
                    } else {
                        reported = false;
                    }
                }
            }
        }, "radar-anr-watchdog");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private static StackInfoSource mainStack() {
        final Thread main = Looper.getMainLooper().getThread();
        final StackInfo stack = new StackInfo(main.getStackTrace());
        return new StackInfoSource() {
            @Override
            public Map<ThreadInfo, StackInfo> getThreadStacks() {
                Map<ThreadInfo, StackInfo> map = new LinkedHashMap<>();
                map.put(new ThreadInfo(main, true), stack);
                return map;
            }
        };
    }
}
