package com.galravan.radar.memory.alert;

import com.galravan.radar.core.BaseLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryPeakRecord extends BaseLog {

    private String pageName; //页面名称
    /**
     * Whole MB, truncated by integer division in MemoryAlertKit.
     */
    private long currentRam; // 当前内存占用，单位：MB
    private long totalRam; // 最大内存占用，单位：MB
    /**
     * 1 marks a Java record and 2 marks a native record.
     */
    private int memoryType;  // 内存类型 Java:1 Native:2
    private JSONArray pagePath; //页面路径

    /**
     * 构造函数，初始化 MemoryPeakRecord 对象。
     *
     * @param pageName     页面名字
     * @param totalRam      最大内存，单位：MB
     * @param currentRam   当前内存占用，单位：MB
     * @param memoryType  记录 java 内存超阀值，还是native 内存超阀值。 Java:1 Native:2
     * @param pagePath     页面路径
     */
    public MemoryPeakRecord(String pageName, long totalRam , long currentRam, int memoryType, JSONArray pagePath) {
        this.pageName = pageName;
        this.totalRam = totalRam;
        this.currentRam = currentRam; // 初始化当前内存占用
        this.memoryType = memoryType; // 初始化内存占用类型
        this.pagePath = pagePath;     // 初始化页面路径
    }


    @Override
    public JSONObject toJson() {
        // With org.json, putting a null page name or path removes the key, so those fields may be
        // absent.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("pageName", pageName); //将页面名称添加到 JSON 对象中
            jsonObject.put("totalRam", totalRam); //将最大内存占用添加到 JSON 对象中
            jsonObject.put("currentRam", currentRam); //将当前内存占用添加到 JSON 对象中
            jsonObject.put("pagePath", pagePath); //将页面路径添加到 JSON 对象中
            jsonObject.put("memoryType", memoryType);   //将内存占用类型添加到 JSON 对象中

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * MemoryAlertKit compares this to keep only the larger reading of an episode.
     */
    public long getCurrentRam() {
        return currentRam;
    }

    /**
     * 返回内存占用记录的类型。
     *
     * @return 内存占用记录的类型
     */
    @Override
    public int getLogType() {
        // Same value as the MemoryAlertKit type.
        return 4;
    }

}
