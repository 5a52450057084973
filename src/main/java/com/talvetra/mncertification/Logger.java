package com.talvetra.mncertification;

import android.util.Log;

/** The certification library's log; debug joins its parts. */
final class Logger {
    private Logger() {
    }

    static void debug(String tag, String... parts) {
        Log.d(tag, String.join("", parts));
    }

    static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
