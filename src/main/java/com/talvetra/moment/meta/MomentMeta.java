/*
 * Serializable holder for a name, tag, timestamp and playback speed, returned by
 * MomentRecorder.queryMetaInfo. Speed defaults to 1.0, and only name can be read back here.
 */
package com.talvetra.moment.meta;

import java.io.Serializable;

public class MomentMeta implements Serializable {
    private String name = null;
    private String tag = null;
    private long timestamp = 0L;
    private float speed = 1.0f;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
