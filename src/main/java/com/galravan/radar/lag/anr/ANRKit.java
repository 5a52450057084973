/*
 * Starts a single ANR watcher chosen by AnrWatcherFactory and passes each detected ANR's log
 * writer to the kit's recordLog. On stop it tears the watcher down and clears it, so a later start
 * builds a new one.
 */
package com.galravan.radar.lag.anr;

import com.galravan.radar.core.Kit;

public class ANRKit extends Kit {

    public AnrWatcher watcher;

    @Override
    public void innerStart() {
        // This guard keeps a repeated innerStart from creating a second watcher while one is
        // running.
        if (watcher == null) {
            watcher = AnrWatcherFactory.createWatcher();
            watcher.setListener(new AnrWatcher.AnrListener() {
                @Override
                public void onAnrDetected(AnrLogWriter logWriter) {
                    recordLog(logWriter);
                }
            });
            watcher.start();
        }
    }

    @Override
    public int getType() {
        // This is the same type code that AnrLogWriter.getType returns.
        return 3;
    }

    @Override
    public void stop() {
        super.stop();
        if (watcher != null) {
            watcher.stop();
            watcher = null;
        }
    }
}
