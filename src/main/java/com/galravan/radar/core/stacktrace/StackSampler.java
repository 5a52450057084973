/*
 * Runs one daemon thread that reads the main thread's stack every 50 ms while active and stores up
 * to 100 samples, about five seconds' worth. start and stop control the thread, and setEnabled
 * controls sampling. Turning sampling on from off discards the old samples.
 */
package com.galravan.radar.core.stacktrace;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the main thread's stack every 50 ms while sampling is on (setSampling / setEnabled; the
 * constructor gives the first state). Turning it on starts a new list of samples.
 */
public class StackSampler {
    private static final long INTERVAL_MS = 50;
    private static final int MAX_SAMPLES = 100;

    private final List<StackTraceElement[]> samples = new ArrayList<>();
    private volatile boolean active;
    private volatile Thread thread;

    public StackSampler(boolean enabled) {
        this.active = enabled;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        final Thread main = Looper.getMainLooper().getThread();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs only while this thread is the one held in the field, so after
                // stop, or a stop followed by start, an old thread exits at its next check.
                while (thread == Thread.currentThread()) {
                    if (active) {
                        StackTraceElement[] stack = main.getStackTrace();
                        synchronized (samples) {
                            // Samples beyond 100 are dropped, not rotated, so the list keeps the
                            // earliest stacks since sampling was turned on.
                            if (samples.size() < MAX_SAMPLES) {
                                samples.add(stack);
                            }
                        }
                    }
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "radar-stack-sampler");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void setSampling(boolean sampling) {
        setEnabled(sampling);
    }

    public void setEnabled(boolean enabled) {
        // Only the change from off to on clears the samples; calling with true while already on
        // keeps them.
        if (enabled && !active) {
            synchronized (samples) {
                samples.clear();
            }
        }
        active = enabled;
    }

    public List<StackTraceElement[]> getStackTraces() {
        synchronized (samples) {
            return new ArrayList<>(samples);
        }
    }
}
