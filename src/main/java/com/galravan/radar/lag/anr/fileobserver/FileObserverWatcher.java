/*
 * Watches the ANR trace folder for files closed after writing and, for each such event, reports an
 * ANR carrying the main thread's stack as it stands when the event arrives.
 */
package com.galravan.radar.lag.anr.fileobserver;

import android.os.FileObserver;
import android.os.Looper;

import com.galravan.radar.core.Radar;
import com.galravan.radar.core.StackInfo;
import com.galravan.radar.lag.anr.AnrUtils;
import com.galravan.radar.lag.anr.AnrWatcher;
import com.galravan.radar.lag.anr.ThreadInfo;

import java.util.Collections;

/**
 * Older systems: the system writes its ANR traces into /data/anr; a new file there is reported.
 */
public class FileObserverWatcher extends AnrWatcher {
    /**
     * Kept in a field so the observer stays referenced while watching, since a collected
     * FileObserver stops sending events; null when stopped.
     */
    private FileObserver observer;

    @Override
    public synchronized void start() {
        if (observer != null) {
            return;
        }
        observer = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                // onEvent runs on the observer's own thread, so the main thread's stack is read
                // from here rather than on it.
                final Thread main = Looper.getMainLooper().getThread();
                final StackInfo stack = new StackInfo(main.getStackTrace());
                reportAnr(AnrUtils.createAnrInfo(Radar.getContext(),
                        () -> Collections.singletonMap(new ThreadInfo(main, true), stack)));
            }
        };
        observer.startWatching();
    }

    @Override
    public synchronized void stop() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }
}
