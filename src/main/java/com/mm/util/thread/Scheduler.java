/*
 * Gives background work a ScheduledThreadPoolExecutor per integer id, created the first time that
 * id is asked for and kept in a shared map from then on. Every entry point goes through pool(id)
 * and then uses execute, schedule or scheduleAtFixedRate on that pool. The alias methods add no
 * behaviour of their own. Work on different ids never shares threads.
 */
package com.mm.util.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work on numbered pools (the callers use 1, 2, 3 and 5). Each pool is a scheduled thread pool
 * made on first use.
 */
public class Scheduler {
    private static final Map<Integer, ScheduledThreadPoolExecutor> pools = new HashMap<>();

    /**
     * Locked so that two threads asking for a new id at the same moment get the same pool. Any int
     * is accepted as an id, and pools are never removed from the map.
     */
    private static ScheduledThreadPoolExecutor pool(final int id) {
        synchronized (pools) {
            ScheduledThreadPoolExecutor p = pools.get(id);
            if (p == null) {
                final AtomicInteger count = new AtomicInteger();
                // The core size is the processor count with a floor of two: eight cores give 8
                // threads, and one core gives 2.
                p = new ScheduledThreadPoolExecutor(Math.max(2, Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // The counter is per pool, so the threads of pool 3 are named
                        // Scheduler-3-1, Scheduler-3-2, and so on.
                        Thread t = new Thread(r, "Scheduler-" + id + "-" + count.incrementAndGet());
                        // Daemon threads do not keep the process alive on their own.
                        t.setDaemon(true);
                        return t;
                    }
                });
                pools.put(id, p);
            }
            return p;
        }
    }

    public static void execute(int pool, Runnable r) {
        // Runs r on the pool with no delay and returns no handle.
        pool(pool).execute(r);
    }

    public static void post(int pool, Runnable r) {
        execute(pool, r);
    }

    public static void schedule(int pool, Runnable r) {
        execute(pool, r);
    }

    public static ScheduledFuture<?> schedule(int pool, Runnable r, long delay, TimeUnit unit) {
        return pool(pool).schedule(r, delay, unit);
    }

    public static ScheduledFuture<?> postDelayed(int pool, Runnable r, long delay, TimeUnit unit) {
        return schedule(pool, r, delay, unit);
    }

    public static ScheduledFuture<?> executeDelayed(int pool, Runnable r, long delay, TimeUnit unit) {
        return schedule(pool, r, delay, unit);
    }

    /** Runs r after initialDelay, then every period, until the returned future is cancelled. */
    public static ScheduledFuture<?> schedule(int pool, Runnable r, long initialDelay, long period, TimeUnit unit) {
        return scheduleAtFixedRate(pool, r, initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(int pool, Runnable r, long initialDelay, long period, TimeUnit unit) {
        // At fixed rate, a run that takes longer than the period delays the next run instead of
        // overlapping it. An exception thrown by r stops all later runs and surfaces through the
        // returned future.
        return pool(pool).scheduleAtFixedRate(r, initialDelay, period, unit);
    }
}
