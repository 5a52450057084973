package com.galravan.radar.lag.anr.arthacker;

import com.galravan.radar.lag.anr.AnrWatcher;

/**
 * The ANR watcher that hooks the runtime's signal handling through a native library. That
 * library is not part of this build, so it reports itself disabled and the factory picks the
 * watchdog instead.
 */
public class NativeANRWatcher extends AnrWatcher {
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
