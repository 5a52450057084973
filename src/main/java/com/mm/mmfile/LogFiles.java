/*
 * Picks which log files in a configured directory to keep, and in what order, and maps a file path
 * back to its strategy's listener. selectLogFiles narrows the directory listing in stages: the
 * name pattern, a numeric date field, an optional age cutoff, an optional date-then-index sort,
 * and an optional count cap. Files dropped by the age or count stage are deleted from disk only
 * when the matching flag is set. findListener reads StrategyRegistry.strategies, so a file belongs
 * to whichever registered strategy's prefix it starts with first.
 */
package com.mm.mmfile;

import android.annotation.SuppressLint;

import com.mm.mmfile.core.FileWriteConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class LogFiles {
    /**
     * Returns null rather than an empty array whenever nothing qualifies, including a null config
     * or a missing or empty directory. A negative keepDays skips the age cutoff and keepCount <= 0
     * skips the count cap. removeOverdueLog and trimMore only decide whether files dropped by
     * those two stages are also deleted; those files leave the result either way.
     */
    @SuppressLint("LogUse")
    public static File[] selectLogFiles(final FileWriteConfig config, final SortOrder order, int keepDays, int keepCount, boolean removeOverdueLog, boolean trimMore) {
        if (config == null) {
            return null;
        }

        File logDir = new File(config.getLogDir());
        if (!logDir.exists() || !logDir.isDirectory()) {
            return null;
        }

        final File[] logFiles = logDir.listFiles();
        if (logFiles == null || logFiles.length == 0) {
            return null;
        }

        // The underscore is part of the match, so prefix "log" does not pick up names starting
        // with "logs_".
        String prefix = config.getFilePrefix() + "_";
        List<File> logFileList = new ArrayList<>();

        for (File logFile : logFiles) {
            String fileName = logFile.getName();
            if (fileName.startsWith(prefix) && fileName.endsWith(".xlog")) {
                logFileList.add(logFile);
            }
        }

        if (logFileList.isEmpty()) {
            return null;
        }

        // Names look like prefix_ + 8 date digits + one separator + optional index + .xlog. With
        // prefix "log" the date is characters 4 to 11 and any index starts at 13.
        final int startDateMarker = prefix.length();
        final int endDateMarker = startDateMarker + 8;
        // iterator filter
        Iterator<File> iterator = logFileList.iterator();
        while (iterator.hasNext()) {
            File logFile = iterator.next();
            boolean correctFileName;
            try {
                // A name too short for the date field throws from substring, and a slice that does
                // not parse as a long also fails; either file is dropped here, so later stages can
                // parse the same slice.
                Long.parseLong(logFile.getName().substring(startDateMarker, endDateMarker));
                correctFileName = true;
            } catch (Throwable e) {
                correctFileName = false;
            }
            if (!correctFileName) {
                iterator.remove();
            }
        }


        if (keepDays >= 0) {
            // iterator filter
            long expiredTime = System.currentTimeMillis() - keepDays * (24 * 3600 * 1000L);
            // The cutoff is the local calendar day keepDays days back, as a yyyyMMdd number, and
            // that format orders numerically like the calendar. A file is stale only if its date
            // is strictly earlier, so keepDays 0 keeps today's files and keepDays 7 still keeps
            // the file from seven days ago.
            String expiredDate = new SimpleDateFormat("yyyyMMdd").format(new Date(expiredTime));
            iterator = logFileList.iterator();
            while (iterator.hasNext()) {
                File logFile = iterator.next();
                boolean isExpired;
                String fileName = logFile.getName();
                try {
                    long fileDate = Long.parseLong(fileName.substring(startDateMarker, endDateMarker));
                    long expiredDateLong = Long.parseLong(expiredDate);
                    isExpired = fileDate < expiredDateLong;
                } catch (Throwable e) {
                    // A date that fails to parse counts as expired, so the file is dropped, and
                    // deleted if removeOverdueLog is set.
                    isExpired = true;
                    MMLog.e("MMFile", e);
                }
                if (isExpired) {
                    if (removeOverdueLog) {
                        try {
                            logFile.delete();
                        } catch (Exception e) {
                            MMLog.e("MMFile", e);
                        }
                    }
                    iterator.remove();
                }
            }
        }

        final int startLogIndexMarker = endDateMarker + 1;
        // NONE keeps the directory listing order, and the trim step below works on that order as
        // it is.
        if (order == SortOrder.POSITIVE || order == SortOrder.FLASHBACK) {
            Collections.sort(logFileList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File f1, File f2) {
                    String name1 = f1.getName();
                    String name2 = f2.getName();

                    long date1;
                    long date2;
                    try {
                        date1 = Long.parseLong(name1.substring(startDateMarker, endDateMarker));
                        date2 = Long.parseLong(name2.substring(startDateMarker, endDateMarker));
                    } catch (Throwable e) {
                        MMLog.e("MMFile", e);
                        return 0;
                    }

                    // Dates compare first, reversed for FLASHBACK so the newest comes first; equal
                    // dates fall back to the index between the separator and .xlog.
                    long res = order == SortOrder.POSITIVE ? date1 - date2 : date2 - date1;
                    if (res == 0) {
                        try {
                            int endLogIndexMarker1 = name1.indexOf(".xlog");
                            int endLogIndexMarker2 = name2.indexOf(".xlog");

                            // A name that ends right after the date (prefix_D.xlog) has .xlog at
                            // endDateMarker, before startLogIndexMarker, so its index counts as 0.
                            // An unparsable index makes the pair compare equal.
                            int index1 = startLogIndexMarker >= endLogIndexMarker1 ? 0 : Integer.parseInt(name1.substring(startLogIndexMarker, endLogIndexMarker1));
                            int index2 = startLogIndexMarker >= endLogIndexMarker2 ? 0 : Integer.parseInt(name2.substring(startLogIndexMarker, endLogIndexMarker2));

                            return order == SortOrder.POSITIVE ? index1 - index2 : index2 - index1;
                        } catch (Exception e) {
                            MMLog.e("MMFile", e);
                            return 0;
                        }
                    } else
                        return (int) res;
                }
            });
        }

        // FLASHBACK drops the tail, where the oldest files sit; the other orders drop the head,
        // which holds the oldest under POSITIVE. With 5 files and keepCount 2, three are dropped:
        // indices 4, 3 and 2 for FLASHBACK, or the first three otherwise.
        if (keepCount > 0 && logFileList.size() > keepCount) {
            // trim policy
            if (order == SortOrder.FLASHBACK) {
                // Walks backwards so that each remove(index) does not shift the entries still to
                // be visited.
                for (int index = logFileList.size() - 1; index >= keepCount; index--) {
                    if (trimMore) {
                        try {
                            logFileList.get(index).delete();
                        } catch (Exception e) {
                            MMLog.e("MMFile", e);
                        }
                    }
                    logFileList.remove(index);
                }
            } else {
                iterator = logFileList.iterator();

                // left is computed once before the loop because the list shrinks as the iterator
                // removes entries.
                for (int left = logFileList.size() - keepCount, index = 0; index < left; index++) {
                    File toDelete = iterator.next();
                    if (trimMore) {
                        try {
                            toDelete.delete();
                        } catch (Exception e) {
                            MMLog.e("MMFile", e);
                        }
                    }
                    iterator.remove();
                }
            }
        }

        return logFileList.isEmpty() ? null : logFileList.toArray(new File[logFileList.size()]);
    }

    /**
     * Matches only on the file's base name, in registry order; no match or an exception gives
     * null.
     */
    static PlayerEventListener findListener(String filename) {
        try {
            String name = new File(filename).getName();
            for (StrategyConfig config : StrategyRegistry.strategies) {
                if (name.startsWith(config.getConfig().getFilePrefix() + "_")) {
                    return config.getListener();
                }
            }
        } catch (Exception e) {
            MMLog.e("MMFile", e);
        }
        return null;
    }
}
