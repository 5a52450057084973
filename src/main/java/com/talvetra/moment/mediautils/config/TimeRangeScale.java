package com.talvetra.moment.mediautils.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A part of the source (start to end, ms) played at another speed (0 freezes the frame). */
public class TimeRangeScale implements Serializable {
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;
    @SerializedName("speed")
    private float speed;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
