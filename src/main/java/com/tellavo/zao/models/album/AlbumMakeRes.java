package com.tellavo.zao.models.album;

import com.google.gson.annotations.SerializedName;

/** The started album-make task and how many free makes remain today. */
public class AlbumMakeRes {
    @SerializedName("taskid")
    private String taskId;
    @SerializedName("task_times")
    private int taskTimes;

    public String getTaskId() {
        return taskId;
    }

    public int getTaskTimes() {
        return taskTimes;
    }
}
