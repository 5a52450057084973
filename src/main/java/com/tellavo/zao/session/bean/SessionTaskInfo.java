/*
 * Gson model holding only the task id from a response's "taskid" key.
 */
package com.tellavo.zao.session.bean;

import com.google.gson.annotations.SerializedName;

public class SessionTaskInfo {

    @SerializedName("taskid")
    String taskId;

    public String getTaskId() {
        return taskId;
    }
}
