package com.tellavo.zao.models.feature;

import com.google.gson.annotations.SerializedName;

/** The task started for a face's preview video ("/v1/task/preview/video"). */
public class PreviewVideoRes {
    @SerializedName("taskid")
    private String taskId;

    public String getTaskId() {
        return taskId;
    }
}
