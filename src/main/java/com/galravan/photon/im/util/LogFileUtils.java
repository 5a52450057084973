/*
 * Log bookkeeping helpers: Gson conversion between JSON text and a String-to-String map, and
 * listing of one directory's xlog files for a given prefix, sorted and optionally trimmed to a
 * maximum count by deleting the lowest-ordered files. Both JSON helpers turn null into null.
 */
package com.galravan.photon.im.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LogFileUtils
{
  private static MessageDigest md5Digest;

  public static Map<String, String> fromJson(String json)
  {
    if (json == null) {
      return null;
    }
    // The anonymous TypeToken keeps the generic key and value types at runtime so Gson builds a
    // String-to-String map.
    Type type = new TypeToken<Map<String, String>>(){}.getType();
    Gson gson = new Gson();
    return (Map)gson.fromJson(json, type);
  }

  public static String toJson(Map<String, String> map) {
    if (map == null)
      return null;
    Gson gson = new Gson();
    String json = gson.toJson(map);
    return json;
  }

  private static List<File> listAndPruneLogFiles(String account, String logFilePrefix, int maxFileCount)
  {
    // The account argument is used directly as the directory path.
    File dir = new File(account);
    File[] files = dir.listFiles();

    // A missing, unreadable or empty directory gives null rather than an empty list, as does a
    // directory with no matching files.
    if (files == null || files.length == 0) {
      PimLog.info("PIM_INFO", "没有文件，直接返回");
      return null;
    }
    String prefix = logFilePrefix + "_";
    List logfiles = new ArrayList();
    for (File file : files) {
      // Name must start with the prefix plus an underscore and end in .xlog; e.g. prefix app
      // accepts app_12345678_3.xlog but not app12345678.xlog.
      if ((file.isFile()) && (file.getName().endsWith(".xlog")) && (file.getName().startsWith(prefix))) {
        logfiles.add(file);
      }
    }

    if (logfiles.isEmpty()) {
      return null;
    }

    int start = prefix.length();
    // For app_12345678_3.xlog start is 4 and end 12, giving the number 12345678; the index runs
    // from 13 up to .xlog, giving 3.
    final int end = prefix.length() + 8;
    final int start_2 = end + 1;
    final int diff = 1;
    Collections.sort(logfiles, new Comparator<File>()
    {
      @Override
      public int compare(File lhs, File rhs) {
        int value = 0;
        String lname = lhs.getName();
        String rname = rhs.getName();

        long timeLhs = 0L;
        long timeRhs = 0L;
        try {
          // Names whose eight characters after the prefix are not a number, or that are too short,
          // compare as equal.
          timeLhs = Long.parseLong(lname.substring(start, end));
          timeRhs = Long.parseLong(rname.substring(start, end));
        } catch (Throwable t) {
          return 0;
        }

        long delta = 0L;
        if (diff > 0)
          delta = timeLhs - timeRhs;
        else {
          delta = timeRhs - timeLhs;
        }

        if (delta == 0L) {
          int indexLhs = 0;
          int indexRhs = 0;
          try {
            int lend = lname.indexOf(".xlog");
            int rend = rname.indexOf(".xlog");

            // A name with nothing between the number and .xlog, such as app_12345678.xlog, gets
            // index 0 and so sorts before app_12345678_1.xlog.
            indexLhs = start_2 >= lend ? 0 : Integer.parseInt(lname.substring(start_2, lend));

            indexRhs = start_2 >= rend ? 0 : Integer.parseInt(rname.substring(start_2, rend));
          } catch (Exception e) {
            value = 0;
            return value;
          }

          // diff is fixed at 1, so the order is ascending by number, then by index.
          if (diff > 0)
            value = indexLhs - indexRhs;
          else
            value = indexRhs - indexLhs;
        }
        else
        {
          value = (int)delta;
        }
        return value;
      }
    });
    // A maxFileCount of zero or less turns pruning off.
    if ((maxFileCount > 0) && 
      (logfiles.size() > maxFileCount)) {
      Iterator i = logfiles.iterator();
      // Deletes from the front of the sorted list; e.g. five files with a limit of three delete
      // the first two and return the other three.
      int removeCount = logfiles.size() - maxFileCount;
      for (int j = 0; j < removeCount; j++) {
        File rf = (File)i.next();
        try {
          // A failed delete is ignored, but the file is still dropped from the returned list.
          rf.delete();
        }
        catch (Exception rf1) {
        }
        i.remove();
      }
    }

    return logfiles;
  }
  public static List<File> listLogFiles(String account, String logFilePrefix, int fileCount) {
    return listAndPruneLogFiles(account, logFilePrefix, fileCount);
  }

  static
  {
    try
    {
      // A missing MD5 provider fails class initialisation with RuntimeException.
      md5Digest = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
