/*
 * Holds one detected lag: page name and path, CPU rate, sampled stacks, and start and end times in
 * milliseconds. toJson extends BaseLog's JSON with these fields and computes totalTime as endTime
 * minus startTime. As a side effect, toJson writes the stack traces to a file in PathUtil's stack
 * directory. It adds that file name as stackfile only when the write succeeded.
 */
package com.galravan.radar.lag.lag;

import android.text.TextUtils;

import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.util.FileUtil;
import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.core.util.PathUtil;
import com.galravan.radar.core.util.RadarUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LagRecord 类表示线程卡顿的记录
 * 继承自 BaseLog 类，用于存储和管理卡顿相关信息
 */
public class LagRecord extends BaseLog {

    private String pageName;              // 卡顿发生的页面名称
    private JSONArray pagePath;           // 页面路径
    private long startTime;               // 卡顿开始时间
    private long endTime;                 // 卡顿结束时间
    private float cpuRate;                // CPU使用率
    /**
     * Package-private and set through setStackTraces; when null, no stack file is written.
     */
    List<StackTraceElement[]> stackTraces; // 堆栈跟踪信息

    /**
     * 构造函数
     * @param startTime 卡顿开始时间
     */
    public LagRecord(long startTime) {
        this.startTime = startTime;
    }

    public void setPagePath(JSONArray pagePath) {
        this.pagePath = pagePath;
    }

    /**
     * 将对象转换为 JSON 格式
     * @return 包含对象信息的 JSONObject
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // 添加页面名称
            jsonObject.put("pageName", pageName);
            // 添加总耗时
            jsonObject.put("totalTime", getDuration());
            // 添加页面路径
            jsonObject.put("pagePath", pagePath);
            // 添加CPU使用率
            jsonObject.put("cpuRate", cpuRate);

            // 保存堆栈文件，并将文件名添加到JSON对象中
            String stackFileName = saveStackFile();
            // A null or empty name means there were no traces or the write failed, and the key is
            // then left out.
            if(!TextUtils.isEmpty(stackFileName)) {
                jsonObject.put("stackfile", stackFileName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;    // 设置卡顿结束时间
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * 保存堆栈跟踪信息到文件
     * @return 保存的文件名
     */
    private String saveStackFile() {
        if(stackTraces == null)
            return null;

        String saveName;
        File stackFile = new File(PathUtil.getStackDir(), getFileName());
        // On a failed write the file is deleted and null is returned instead of a name.
        if(FileUtil.writeToFile(stackFile, RadarUtils.formatStackTraces(stackTraces), false)) {
            saveName = stackFile.getName();
        } else {
            stackFile.delete();
            saveName = null;
        }
        // Logged in both outcomes; after a failed write and delete, length() reads 0.
        LogUtil.log("LogWriterImpl--LagLog 保持堆栈 " + stackFile.getAbsolutePath() + " file-size:" + stackFile.length());

        return saveName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;    // 设置卡顿发生的页面名称
    }


    public void setStackTraces(List<StackTraceElement[]> stackTraces) {
        this.stackTraces = stackTraces;    // 设置堆栈跟踪信息
    }

    /**
     * 获取卡顿持续时间
     * @return 卡顿持续时间（毫秒）
     */
    public long getDuration() {
        // For example, start 1000 and end 1300 give 300. If setEndTime was never called, endTime
        // is 0 and the result is negative.
        return endTime - startTime;
    }

    public void setCpuRate(float cpuRate) {
        this.cpuRate = cpuRate;    // 设置CPU使用率
    }

    /**
     * 获取记录类型
     * @return 记录类型常量（1 表示卡顿）
     */
    @Override
    public int getLogType() {
        return 1;
    }

}
