/*
 * Chooses the ANR watcher by platform level. On Lollipop (API 21) and above it uses the native
 * watcher when that watcher reports itself enabled, and falls back to AnrWatchDogWatcher
 * otherwise. Older releases get FileObserverWatcher.
 */
package com.galravan.radar.lag.anr;

import android.os.Build;

import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.lag.anr.anrwatchdog.AnrWatchDogWatcher;
import com.galravan.radar.lag.anr.arthacker.NativeANRWatcher;
import com.galravan.radar.lag.anr.fileobserver.FileObserverWatcher;

public class AnrWatcherFactory {

    public static AnrWatcher createWatcher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NativeANRWatcher nativeANRWatcher = new NativeANRWatcher();
            // isEnabled is queried twice: once for this log line and once for the choice below.
            LogUtil.log("nativeANRWatcher enable: %b", nativeANRWatcher.isEnabled());
            if (nativeANRWatcher.isEnabled()) {
                return nativeANRWatcher;
            } else {
                return new AnrWatchDogWatcher();
            }
        } else {
            return new FileObserverWatcher();
        }
    }
}
