/*
 * Turns an AnrInfo into a log record. The CPU shares, page data and a fixed totalTime go into the
 * inherited json object as soon as they are set. toJson later writes the thread stacks and the raw
 * ANR text to separate files in the log directory and records only their file names. Call
 * setAnrInfo before toJson, because toJson reads anrInfo at the moment it runs, and any file that
 * fails to write is deleted and its key left out.
 */
package com.galravan.radar.lag.anr;

import android.text.TextUtils;

import com.galravan.radar.core.LogWriter;
import com.galravan.radar.core.StackInfo;
import com.galravan.radar.core.StackJsonBuilder;
import com.galravan.radar.core.util.FileUtil;
import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.core.util.PathUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnrLogWriter extends LogWriter {

    public AnrInfo anrInfo;


    public AnrLogWriter() {
        super();
        try {
            // This is a fixed value written into every ANR log, not a measured time.
            json.put("totalTime", 5000);
        } catch (JSONException e) {
            LogUtil.printError(e);
        }
    }

    public void setAnrInfo(AnrInfo anrInfo) {
        this.anrInfo = anrInfo;
        try {
            // A null AnrInfo still records both keys, each as 0.0.
            json.put("cpuRateBefore", anrInfo == null ? 0.0 : anrInfo.getCpuRateBefore());
            json.put("cpuRateAfter", anrInfo == null ? 0.0 : anrInfo.getCpuRateAfter());
        } catch (JSONException e) {
            LogUtil.printError(e);
        }
    }

    @Override
    public JSONObject toJson() {
        // Each call writes the files again, so the message file is saved once more under a new
        // random name.
        JSONObject root = super.toJson();
        try {
            //堆栈信息文件
            String stackFile = saveStackInfoFile();
            // These keys are added only when a file was actually written, so readers must treat
            // stackfile and anrMessageText as optional.
            if (!TextUtils.isEmpty(stackFile)) {
                root.put("stackfile", stackFile);
            }
            String anrMessageFile = saveAnrMessageFile();
            if (!TextUtils.isEmpty(anrMessageFile)) {
                root.put("anrMessageText", anrMessageFile);
            }
        } catch (JSONException e) {
            LogUtil.printWarning(e);
        }
        return root;
    }

    /**
     * Returns null when there is no AnrInfo. Each thread becomes one JSON entry. Blocked threads
     * also carry the ANR reason when it is non-empty, and they are moved to index 0.
     */
    public JSONArray buildStackJson() {
        if (anrInfo == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        Set<Map.Entry<ThreadInfo, StackInfo>> entries = anrInfo.getAllStackInfo().getThreadStacks().entrySet();

        for (Map.Entry<ThreadInfo, StackInfo> entry : entries) {
            ThreadInfo threadInfo = entry.getKey();
            StackInfo stackInfo = entry.getValue();
            if (!threadInfo.isBlocked()) {
                array.put(new StackJsonBuilder(threadInfo.getThreadName(), threadInfo.getThreadId(), threadInfo.getDescription(), stackInfo).build());
            } else {
                JSONObject jsonObject = new StackJsonBuilder(threadInfo.getThreadName(), threadInfo.getThreadId(), threadInfo.getDescription(), stackInfo).build();
                if (!TextUtils.isEmpty(anrInfo.getReason())) {
                    try {
                        jsonObject.put("reason", anrInfo.getReason() + "");
                    } catch (JSONException e) {
                        LogUtil.printWarning(e);
                    }
                }

                //阻塞线程放在数组首位，原首位元素移到末尾
                if (array.length() == 0) {
                    array.put(jsonObject);
                } else {
                    try {
                        Object temp = array.get(0);
                        array.put(0, jsonObject);
                        array.put(temp);
                    } catch (JSONException jsonException) {
                        throw new RuntimeException(jsonException);
                    }
                }
            }
        }
        return array;
    }

    public final String saveAnrMessageFile() {
        String anrMessageFile = null;
        if (anrInfo != null && anrInfo.getAnrMessage() != null) {
            // A random UUID name means each call creates a new file instead of overwriting an old
            // one.
            File logFile = new File(PathUtil.getLogDir(), UUID.randomUUID().toString());
            boolean result = FileUtil.write(logFile, anrInfo.getAnrMessage(), false);
            if (result) {
                anrMessageFile = logFile.getName();
            } else {
                // This removes a partly written file, and the log line below then reports its size
                // as 0.
                logFile.delete();
            }
            LogUtil.log("LogWriterImpl--saveLogStackInfo 保持堆栈 " + logFile.getAbsolutePath() + " file-size:" + logFile.length());
        }
        return anrMessageFile;
    }

    public final String saveStackInfoFile() {
        if (anrInfo == null) {
            return null;
        }
        JSONArray array = buildStackJson();
        // An empty stack array writes no file, and the method returns null.
        if (array == null || array.length() == 0) {
            LogUtil.logError("LogWriterImpl--saveLogStackInfo empty stack-json-array");
            return null;
        }
        String stackFile = null;
        // This name comes from the inherited getFileName, unlike the message file's random name.
        File logFile = new File(PathUtil.getLogDir(), getFileName());
        boolean result = FileUtil.write(logFile, array.toString(), false);
        if (result) {
            stackFile = logFile.getName();
        } else {
            logFile.delete();
        }
        LogUtil.log("LogWriterImpl--saveLogStackInfo 保持堆栈 " + logFile.getAbsolutePath() + " file-size:" + logFile.length());
        return stackFile;
    }


    public void setPageName(String pageName) {
        try {
            json.put("pageName", pageName);
        } catch (JSONException exception) {
            LogUtil.printError(exception);
        }
    }

    public void setPagePath(JSONArray pagePath) {
        try {
            json.put("pagePath", pagePath);
        } catch (JSONException exception) {
            LogUtil.printError(exception);
        }
    }


    @Override
    public int getType() {
        return 3;
    }

}
