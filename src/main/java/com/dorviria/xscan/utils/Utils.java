package com.dorviria.xscan.utils;

import java.io.Closeable;

public final class Utils {

    private Utils() {
    }

    /** Closes a stream, ignoring null and errors on close. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                // nothing to do on a failed close
            }
        }
    }
}
