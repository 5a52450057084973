/*
 * Sets up MDLog backed by XLogImpl and tunes it from a preferences file opened in multi-process
 * mode. init must come first: it stores the application context the preference readers use, opens
 * file logging into the AppDirs log directory (so AppDirs.init must have run) with a per-process
 * file name, and installs the implementation. applyConfig then sets white-list tags, level,
 * console output and stack info, where a stored preference wins over the debug-flag default. The
 * process name comes from ActivityManager, falling back to reading /proc/<pid>/cmdline.
 */
package com.tellavo.zao.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.mdlog.XLogImpl;
import com.tellavo.zao.util.ZaoLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MDLogConfig {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        File logcacheDir = new File(context.getFilesDir(), "mdlogcache");
        if (!logcacheDir.exists()) {
            logcacheDir.mkdirs();
        }
        // The file name is mdlog_ plus the process suffix, e.g. mdlog_main in the main process or
        // mdlog_push for a process named com.app:push.
        XLogImpl.open(true, 0, logcacheDir.getAbsolutePath(), getLogPath(), getLogFileName(context));
        // Caps each log file at 1 MiB (1024 * 1024 = 1048576 bytes).
        XLogImpl.appenderSetMaxFileSize(1048576L);
        MDLog.setLogImp(new XLogImpl());
    }

    /**
     * 获取当前进程名称的后缀
     */
    public static String getProcessSuffix(Context context) {
        String processName = getCurrentProcessName(context);
        if (TextUtils.equals(processName, context.getPackageName())) {
            return "main";
        } else if (processName != null && processName.contains(":") && processName.indexOf(":") > 0) {
            return processName.substring(processName.indexOf(":") + 1);
        }
        return "";
    }

    /**
     * 获取日志文件名
     */
    public static String getLogFileName(Context context) {
        String suffix = getProcessSuffix(context);
        return "mdlog_" + suffix;
    }

    public static String getLogPath() {
        return AppDirs.getLogDir().getAbsolutePath();
    }

    public static int getLogLevel(int defaultState) {
        // appContext is null until init runs, so calling this earlier throws; applyConfig catches
        // that.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("__talvetra__zao__mdlog__", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("mdlog_sp_key_level", defaultState);
    }

    /**
     * Tags are stored as a JSON array string; returns null when absent, empty or not valid JSON,
     * otherwise a new mutable list that applyConfig may append to.
     */
    public static List<String> getFilterTags() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("__talvetra__zao__mdlog__", Context.MODE_MULTI_PROCESS);
        String whiteListJson = sharedPreferences.getString("mdlog_sp_key_filter_tag", null);
        if (!TextUtils.isEmpty(whiteListJson)) {
            try {
                JSONArray jsonArray = new JSONArray(whiteListJson);
                List<String> list = new ArrayList<>();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    list.add(jsonArray.getString(i));
                }
                return list;
            } catch (JSONException e) {
                // ignore
            }
        }
        return null;
    }

    public static int getConsoleState(int defaultState) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("__talvetra__zao__mdlog__", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("mdlog_sp_logcat_state", defaultState);
    }

    /**
     * 判断当前进程名称
     */
    protected static String getCurrentProcessName(Context context) {
        // A null context or non-positive pid yields an empty string.
        int curPid = android.os.Process.myPid();
        if (context == null || curPid <= 0) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = null;
        try {
            // Looks for this process's own pid; any exception, including iterating a null list, is
            // swallowed and falls through to the /proc read.
            List<ActivityManager.RunningAppProcessInfo> applications = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : applications) {
                if (info.pid == curPid) {
                    process = info;
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (process != null) {
            return process.processName;
        }

        // Reads at most 128 bytes, so longer command lines are cut there.
        byte[] bis = new byte[128];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/" + curPid + "/cmdline");
            int len = fis.read(bis);
            if (len > 0) {
                int i = 0;
                // 截取到第一个 0 或非 ASCII 字节为止
                while (i < len) {
                    // Java bytes are signed, so bytes 0x80 and above are negative and stop the
                    // scan through the <= 0 test, as does the NUL that ends the name; e.g.
                    // com.app:push followed by NUL gives com.app:push.
                    if (bis[i] > 128 || bis[i] <= 0) {
                        len = i;
                        break;
                    }
                    i++;
                }
                return new String(bis, 0, len);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

    public static List<String> getDefaultWhiteList() {
        return new ArrayList<>();
    }

    /**
     * Only release builds build a white list: stored tags merged with the defaults without
     * duplicates, registered only if non-empty; the default list is empty, so the stored list is
     * used as is.
     */
    public static void applyConfig(boolean isDebug) {
        try {
            List<String> whiteList = null;
            if (!isDebug) {
                whiteList = getFilterTags();
                List<String> defaultWhiteList = getDefaultWhiteList();
                if (defaultWhiteList != null && !defaultWhiteList.isEmpty()) {
                    if (whiteList == null) {
                        whiteList = new ArrayList<>(defaultWhiteList);
                    } else {
                        for (String tag : defaultWhiteList) {
                            if (!whiteList.contains(tag)) {
                                whiteList.add(tag);
                            }
                        }
                    }
                }
                if (whiteList != null && !whiteList.isEmpty()) {
                    MDLog.registerWhiteList(whiteList);
                }
            }

            // 日志等级配置
            int state = getLogLevel(-1);
            if (state != -1) {
                MDLog.setLevel(state);
            } else {
                if (isDebug) {
                    MDLog.setLevel(0);
                } else if (whiteList != null && !whiteList.isEmpty()) {
                    MDLog.setLevel(0);
                } else {
                    MDLog.setLevel(7);
                }
            }

            // 控制台输出
            int consoleState = getConsoleState(-1);
            if (consoleState != -1) {
                MDLog.setConsoleLogOpen(consoleState == 1);
            } else {
                if (isDebug) {
                    MDLog.setConsoleLogOpen(true);
                } else {
                    MDLog.setConsoleLogOpen(false);
                }
            }

            // debug详细信息
            if (isDebug) {
                MDLog.setOpenStackInfo(true);
                MDLog.setLogWrapperClass(ZaoLog.class);
            } else {
                MDLog.setOpenStackInfo(false);
            }
        } catch (Throwable t) {
            MDLog.printErrStackTrace("ZAO", t);
        }
    }
}
