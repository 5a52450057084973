package com.galravan.radar.core;

/**
 * One monitor of Radar. Radar calls start(); a kit writes what it finds through recordLog.
 */
public abstract class Kit {
    private volatile boolean running;

    public final void start() {
        if (!running) {
            running = true;
            innerStart();
        }
    }

    public abstract void innerStart();

    public abstract int getType();

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void recordLog(BaseLog log) {
        if (log != null) {
            com.galravan.radar.core.log.LogManager.getInstance().save(log);
        }
    }
}
