/*
 * Stand-in for Tinker's TinkerLog (hot patching SDK, not served by Maven Central): forwards to the
 * log implementation the app sets through TinkerInstaller.setLogIml.
 */
package com.tencent.tinker.lib.util;

public class TinkerLog {
    public interface TinkerLogImp {
        void v(String tag, String format, Object... params);

        void i(String tag, String format, Object... params);

        void w(String tag, String format, Object... params);

        void d(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... params);
    }

    /**
     * Null until setTinkerLogImp runs, and each method below then drops its message; Tinker's own
     * TinkerLog starts with a built-in implementation that writes to logcat.
     */
    private static volatile TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static TinkerLogImp getImpl() {
        return imp;
    }

    public static void i(String tag, String format, Object... params) {
        TinkerLogImp l = imp;
        if (l != null) {
            l.i(tag, format, params);
        }
    }

    public static void w(String tag, String format, Object... params) {
        TinkerLogImp l = imp;
        if (l != null) {
            l.w(tag, format, params);
        }
    }

    public static void e(String tag, String format, Object... params) {
        TinkerLogImp l = imp;
        if (l != null) {
            l.e(tag, format, params);
        }
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
        TinkerLogImp l = imp;
        if (l != null) {
            l.printErrStackTrace(tag, tr, format, params);
        }
    }
}
