/*
 * Runs Radar's background jobs one at a time, in the order submitted, on a single shared worker
 * thread.
 */
package com.galravan.radar.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for Radar's own work.
 */
public class ThreadUtil {
    /**
     * A daemon thread, so a queued or running job does not keep the process from exiting; the name
     * marks it in thread dumps.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "radar-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static String formatThreadInfo(int priority, String state, long id) {
        return "prio=" + priority + " tid=" + id + " " + state;
    }
}
