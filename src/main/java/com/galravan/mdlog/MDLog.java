/*
 * Filters each message by level and tag, formats it, and can prefix the caller's file and line. It
 * then writes the message to logcat and, when one is set, to the file appender. Settings live in
 * static volatile fields, so a setter affects the next call on any thread.
 */
package com.galravan.mdlog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's log facade: levels 0 (verbose) .. 7 (off), an optional tag white list, console (logcat) output
 * and a file appender ({@link XLogImpl}) set by MDLogConfig.
 */
public class MDLog {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_NONE = 7;

    /**
     * A message passes only when its level is at least this one. With LEVEL_WARNING (3), d (1) is
     * dropped and e (4) is kept; LEVEL_NONE (7) is above every level a method sends, so nothing
     * passes.
     */
    private static volatile int level = LEVEL_VERBOSE;
    private static volatile boolean consoleLogOpen = true;
    private static volatile boolean openStackInfo = false;
    private static volatile Class<?> logWrapperClass;
    private static volatile XLogImpl logImp;
    /**
     * Empty means every tag passes; otherwise only the listed tags do. Always accessed under its
     * own lock.
     */
    private static final List<String> whiteList = new ArrayList<>();

    public static void setLogImp(XLogImpl imp) {
        logImp = imp;
    }

    public static void setLevel(int l) {
        level = l;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void setLogWrapperClass(Class<?> clazz) {
        logWrapperClass = clazz;
    }

    /**
     * Replaces the whole list; null leaves it empty, which lets every tag through again.
     */
    public static void registerWhiteList(List<String> tags) {
        synchronized (whiteList) {
            whiteList.clear();
            if (tags != null) {
                whiteList.addAll(tags);
            }
        }
    }

    public static void clearAllWhiteList() {
        synchronized (whiteList) {
            whiteList.clear();
        }
    }

    public static void v(String tag, String msg, Object... args) {
        log(LEVEL_VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(LEVEL_DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(LEVEL_INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(LEVEL_WARNING, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(LEVEL_ERROR, tag, msg, args);
    }

    public static void printErrStackTrace(String tag, Throwable tr) {
        log(LEVEL_ERROR, tag, Log.getStackTraceString(tr));
    }

    private static void log(int lvl, String tag, String msg, Object... args) {
        if (lvl < level) {
            return;
        }
        synchronized (whiteList) {
            if (!whiteList.isEmpty() && !whiteList.contains(tag)) {
                return;
            }
        }
        // Formatting runs only when arguments are given, so a message containing a percent sign is
        // kept as is when logged without them.
        String text = msg == null ? "null" : msg;
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException ignored) {
                // a malformed format logs the raw message
            }
        }
        if (openStackInfo) {
            text = callerInfo() + " " + text;
        }
        if (consoleLogOpen) {
            Log.println(priority(lvl), tag, text);
        }
        // Read once into a local so a concurrent setLogImp(null) cannot land between the check and
        // the call.
        XLogImpl imp = logImp;
        if (imp != null) {
            imp.log(lvl, tag, text);
        }
    }

    /**
     * Levels 4 and above, and any unknown value, map to the error priority.
     */
    private static int priority(int lvl) {
        switch (lvl) {
            case LEVEL_VERBOSE: return Log.VERBOSE;
            case LEVEL_DEBUG: return Log.DEBUG;
            case LEVEL_INFO: return Log.INFO;
            case LEVEL_WARNING: return Log.WARN;
            default: return Log.ERROR;
        }
    }

    private static String callerInfo() {
        Class<?> wrapper = logWrapperClass;
        // Skips frames of MDLog itself and of the wrapper class, if one is set; the first other
        // frame is taken as the caller. Returns empty text when every frame is skipped.
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            String cls = el.getClassName();
            if (cls.equals(MDLog.class.getName()) || (wrapper != null && cls.equals(wrapper.getName()))) {
                continue;
            }
            return "[" + el.getFileName() + ":" + el.getLineNumber() + "]";
        }
        return "";
    }
}
