package com.tellavo.zao.photostudio.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the photo make check: status "0" running, "1" finished, "2" failed.
 */
public class PhotoFusionCheckResult {
    @SerializedName("status")
    private String status;
    // What PhotoStudioTask reads as the "task id" and its progress carries as url: the made photo's address.
    @SerializedName("url")
    private String taskId;
    @SerializedName("frame_width")
    private String frameWidth;
    @SerializedName("frame_height")
    private String frameHeight;
    @SerializedName("error_msg")
    private String errorMsg;

    public String getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFrameWidth() {
        return frameWidth;
    }

    public String getFrameHeight() {
        return frameHeight;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
