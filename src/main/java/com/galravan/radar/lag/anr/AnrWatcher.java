/*
 * Base class for ANR detectors. Implementations supply start and stop, and reportAnr wraps an
 * AnrInfo in a filled AnrLogWriter for the one registered listener.
 */
package com.galravan.radar.lag.anr;

public abstract class AnrWatcher {

    public AnrListener listener;

    /**
     * A new listener replaces any earlier one, so only one is kept.
     */
    public void setListener(AnrListener listener) {
        this.listener = listener;
    }

    public void reportAnr(AnrInfo anrInfo) {
        // A report is dropped silently when either the info or the listener is missing.
        if (anrInfo != null && listener != null) {
            AnrLogWriter writer = new AnrLogWriter();
            AnrUtils.fillLogWriter(writer, anrInfo);
            listener.onAnrDetected(writer);
        }
    }

    public interface AnrListener {
        void onAnrDetected(AnrLogWriter writer);
    }

    public abstract void start();

    public abstract void stop();
}
