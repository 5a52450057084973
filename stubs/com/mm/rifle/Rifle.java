/*
 * Stand-in for the Rifle crash-reporting SDK (not served by Maven Central): nothing is uploaded;
 * reported exceptions are written to the log.
 */
package com.mm.rifle;

import android.app.Application;
import android.util.Log;

public class Rifle {
    private static final String TAG = "Rifle";

    public static void init(Application application, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void setUserId(String userId) {
    }

    public static void reportException(Throwable throwable) {
        Log.w(TAG, "reportException", throwable);
    }
}
