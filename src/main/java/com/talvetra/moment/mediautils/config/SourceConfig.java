/*
 * Describes a project's audio sources: one source entry with a ratio and a cycle flag, plus a list
 * of background ClipItems, mapped to the JSON keys source and bg.
 */
package com.talvetra.moment.mediautils.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SourceConfig implements Serializable {
    @SerializedName("source")
    private  RatioConfig source;//源视频 1个
    @SerializedName("bg")
    private List<ClipItem> bg;//背景列表

    public RatioConfig getSource() {
        return source;
    }

    public void setSource(RatioConfig source) {
        this.source = source;
    }

    public List<ClipItem> getBg() {
        return bg;
    }

    public void setBg(List<ClipItem> bg) {
        this.bg = bg;
    }
    /**
     * It is a static nested class, so Gson can build it without a SourceConfig instance, and
     * nothing here checks the range of ratio.
     */
    public static class RatioConfig {
        @SerializedName("ratio")
        private float ratio;
        @SerializedName("cycle")
        private boolean cycle;

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setCycle(boolean cycle) {
            this.cycle = cycle;
        }

    }
}
