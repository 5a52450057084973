package com.talvetra.moment.mediautils.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One cut of the edit: the part of the source from start to end (ms). */
public class CutConfig implements Serializable {
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;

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
}
