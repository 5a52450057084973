/*
 * Holds one clip entry that Gson reads from and writes to JSON: a media path, a speed multiplier,
 * a trim start and end, and a cycle flag, exposed through plain getters and setters.
 */
package com.talvetra.moment.mediautils.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClipItem implements Serializable {
    @SerializedName("path")
    private  String path;//视频地址
    /**
     * The keys speed, startTime and endTime have no annotation, so Gson matches them by field
     * name, and a missing key leaves the value at 0.
     */
    private  float speed;// 播放速度倍数
    private  long startTime;// 裁剪开始时间
    private  long endTime;// 裁剪结束时间
    @SerializedName("cycle")
    private boolean cycle;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }


}
