package com.tellavo.zao.models.db;

import com.tellavo.zao.task.TaskProgress;

/**
 * A server make task followed by TaskManager. type: 0 user video, 1 GIF, 2 preview video,
 * 3 photo studio. status: see task.TaskStatus.
 */
public class Task {

    public String taskId;
    public int type;
    public int status;
    /** The origin picture or cover shown while the task runs. */
    public String imageUrl;
    public long timeout;
    public TaskProgress progress;
    public int errorCode;
    public String errorMsg;
    public String styleId;

    public Task(String taskId, int type, int status, String originUrl, long timeout) {
        this.taskId = taskId;
        this.type = type;
        this.status = status;
        this.imageUrl = originUrl;
        this.timeout = timeout;
    }

    public boolean isVideoTask() {
        return type == 0;
    }

    public boolean isGifTask() {
        return type == 1;
    }
}
