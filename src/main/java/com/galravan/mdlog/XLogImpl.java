package com.galravan.mdlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File appender behind {@link MDLog}: lines go to {@code <logDir>/<prefix>.log}; when that file passes the
 * maximum size it is moved to {@code <prefix>.log.1} and a new one is started.
 */
public class XLogImpl {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "E", "E", "E"};
    private static File logFile;
    private static long maxFileSize = Long.MAX_VALUE;

    public static synchronized void open(boolean isLoadLib, int level, String cacheDir, String logDir, String prefix) {
        File dir = new File(logDir);
        dir.mkdirs();
        logFile = new File(dir, prefix + ".log");
    }

    public static synchronized void appenderSetMaxFileSize(long size) {
        maxFileSize = size;
    }

    public static synchronized void appenderClose() {
        logFile = null;
    }

    void log(int level, String tag, String msg) {
        synchronized (XLogImpl.class) {
            if (logFile == null) {
                return;
            }
            if (logFile.length() > maxFileSize) {
                File old = new File(logFile.getPath() + ".1");
                old.delete();
                logFile.renameTo(old);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try (FileWriter w = new FileWriter(logFile, true)) {
                w.write(time + " " + LEVELS[Math.max(0, Math.min(level, 7))] + "/" + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // logging never fails the caller
            }
        }
    }
}
