// Stand-in for the vendor liveness SDK's base module (no registry serves it): its log, to the system log.
package scan.sdk.base;

import android.util.Log;

/** The scan views' log. */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
