/*
 * Static one-time setup for Tinker. installUncaughtExceptionHandler wraps the current default
 * handler so that crashes are logged through TinkerLog and still reach that handler. install hands
 * the application to TinkerInstaller with PatchResultService as the result service. Both methods
 * check a flag, so a second call does nothing.
 */
package com.tellavo.zao.hotfix.tinker.util;

import com.tellavo.zao.hotfix.PatchResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sets up Tinker for the app: keeps the ApplicationLike, logs uncaught crashes through Tinker's log, and
 * installs Tinker once with PatchResultService as the result service.
 */
public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";
    private static ApplicationLike applicationLike;
    private static boolean isInstalled = false;
    private static boolean upgradeRetryEnabled = false;
    private static boolean handlerInstalled = false;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }


    public static void installUncaughtExceptionHandler() {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        // The handler already in place is kept so that crash handling carries on after logging.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                TinkerLog.printErrStackTrace(TAG, e, "uncaught exception in thread %s", t.getName());
                // Without an earlier handler the crash is only logged.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setUpgradeRetryEnabled(boolean enabled) {
        upgradeRetryEnabled = enabled;
    }

    public static void install(ApplicationLike appLike) {
        if (isInstalled) {
            TinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(appLike, PatchResultService.class);
        // The flag is set only after install returns, so a call that throws leaves it false.
        isInstalled = true;
    }
}
