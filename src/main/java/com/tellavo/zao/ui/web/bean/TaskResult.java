/*
 * JSON result of a finished task, holding its id, an optional Error, and the url and guid of the
 * produced file. It is assembled by TaskResultBuilder and written out with toJson.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 任务的结果
 */
public class TaskResult {
    @SerializedName("taskID")
    private int taskId;
    @SerializedName("error")
    private Error error;
    @SerializedName("url")
    private String url;
    @SerializedName("guid")
    private String guid;

    /**
     * Nests the error as an object; for example, Error.SUCCESS becomes
     * "error":{"code":0,"message":"success"}. With default Gson settings, an unset url, guid or
     * error is left out, while the int taskID is always written.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static final class TaskResultBuilder {
        private int taskId;
        private Error error;
        private String url;
        private String guid;

        private TaskResultBuilder() {
        }

        public static TaskResultBuilder create() {
            return new TaskResultBuilder();
        }

        public TaskResultBuilder withTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public TaskResultBuilder withError(Error error) {
            this.error = error;
            return this;
        }

        public TaskResultBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public TaskResultBuilder withGuid(String guid) {
            this.guid = guid;
            return this;
        }

        /**
         * Copies all four builder fields; the Error is referenced, not copied, so a shared
         * instance such as SUCCESS is reused.
         */
        public TaskResult build() {
            TaskResult taskResult = new TaskResult();
            taskResult.taskId = this.taskId;
            taskResult.error = this.error;
            taskResult.guid = this.guid;
            taskResult.url = this.url;
            return taskResult;
        }
    }
}
