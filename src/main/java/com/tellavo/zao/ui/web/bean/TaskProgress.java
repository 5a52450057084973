/*
 * JSON progress message for a running task, pairing a task id with a float progress; it is built
 * by TaskProgressBuilder and turned into text by toJson.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 任务的进展
 */
public class TaskProgress {

    @SerializedName("taskID")
    private int taskId;

    @SerializedName("progress")
    private float progress;

    /**
     * Writes the keys taskID and progress; for example, task 3 at 0.5 gives
     * {"taskID":3,"progress":0.5}. A new Gson is created for each call.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static final class TaskProgressBuilder {
        private int taskId;
        private float progress;

        private TaskProgressBuilder() {
        }

        public static TaskProgressBuilder create() {
            return new TaskProgressBuilder();
        }

        public TaskProgressBuilder withTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public TaskProgressBuilder withProgress(float progress) {
            this.progress = progress;
            return this;
        }

        public TaskProgress build() {
            TaskProgress taskProgress = new TaskProgress();
            taskProgress.taskId = this.taskId;
            taskProgress.progress = this.progress;
            return taskProgress;
        }
    }

}
