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
