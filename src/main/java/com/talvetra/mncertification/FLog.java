package com.talvetra.mncertification;

import android.util.Log;

/** Trace of the certification screen's camera and lifecycle steps. */
final class FLog {
    private FLog() {
    }

    static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
