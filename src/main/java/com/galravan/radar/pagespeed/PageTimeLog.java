/*
 * Holds the timing of one page open: wall-clock start and end, creation offset, summed measure and
 * layout time and the last draw time, all in milliseconds. toJson reports these and writes any
 * attached stack traces to a separate file, adding that file's name.
 */
package com.galravan.radar.pagespeed;

import android.text.TextUtils;

import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.util.FileUtils;
import com.galravan.radar.core.util.RadarLogger;
import com.galravan.radar.core.util.RadarPaths;
import com.galravan.radar.core.util.RadarUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br>
 * Description: 测量单个页面的耗时详情<br>
 */
public class PageTimeLog extends BaseLog {

    public String pageName;
    public long startTime;
    /**
     * Stays 0 until markDrawn, so getTotalTime is negative before the first draw.
     */
    public long endTime;

    /**
     * Offset from startTime, not a timestamp.
     */
    public long createTime;
    /**
     * Measure and layout sum over every pass; drawTime is replaced on each markDrawn.
     */
    public long measureTime = 0;
    public long layoutTime = 0;
    public long drawTime = 0;
    public JSONArray pagePath;
    /**
     * Compared by PageLaunchTimeKit with the tracked page's hash to detect stale logs.
     */
    public long pageId;

    public List<StackTraceElement[]> stackTraces;

    @Override
    public int getLogType() {
        return 2;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("pageName", pageName);
            json.put("totalTime", getTotalTime());
            json.put("pagePath", pagePath);
            json.put("create", createTime);
            json.put("measure", measureTime);
            json.put("layout", layoutTime);
            json.put("draw", drawTime);

            // Each toJson call writes the stack file again.
            String savePath = saveStackTrace();
            if (!TextUtils.isEmpty(savePath)) {
                json.put("stackfile", savePath);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setPagePath(JSONArray pagePath) {
        this.pagePath = pagePath;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 页面创建OK, 包括resume 事件已经处理
     */
    public void markCreated() {
        // Started at 1000 and called at 1120, createTime is 120.
        createTime = System.currentTimeMillis() - startTime;
        RadarLogger.debug("PageTimeLog-onAfterResume " + createTime);
    }

    public void markDrawn(long drawTime) {
        this.drawTime = drawTime;
        endTime = System.currentTimeMillis();
        RadarLogger.debug("PageTimeLog-onDraw " + drawTime + "  total=" + (endTime - startTime));
    }

    public void addLayoutTime(long layoutTime) {
        this.layoutTime += layoutTime;
        RadarLogger.debug("PageTimeLog-onLayout " + this.layoutTime);
    }

    public void addMeasureTime(long measureTime) {
        this.measureTime += measureTime;
        RadarLogger.debug("PageTimeLog-addMeasureTime " + measureTime + "/" + this.measureTime);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setStackTraces(List<StackTraceElement[]> stackTraces) {
        this.stackTraces = stackTraces;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public long getPageId() {
        return pageId;
    }

    public long getTotalTime() {
        // Start 1000 and end 1350 give 350.
        return endTime - startTime;
    }

    /**
     * Returns only the file name, or null when there are no traces or the write failed, in which
     * case the partial file is deleted.
     */
    public final String saveStackTrace() {
        if (stackTraces == null) {
            return null;
        }
        File traceFile = new File(RadarPaths.getStackTraceDir(), getFileName());
        boolean succ = FileUtils.writeString(traceFile, RadarUtils.stackTracesToString(stackTraces), false);
        String fileName = null;
        if (succ) {
            fileName = traceFile.getName();
        } else {
            traceFile.delete();
        }
        RadarLogger.debug("LogWriterImpl--PageTimeLog 保持堆栈 " + traceFile.getAbsolutePath() + " file-size:" + traceFile.length());
        return fileName;
    }
}
