/*
 * Holds a task's queue state as parsed by Gson: the waiting task count, wait time, status, task
 * times, prediction time and timeout, plus a task id. Five of the seven fields have setters, while
 * predictionTime and timeoutTime are read-only.
 */
package com.tellavo.zao.models.upload;

import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

public class MakeModel implements IModel {
    @SerializedName("wait_task_num")
    public int waitTaskNum;
    @SerializedName("wait_time")
    public int waitTime;
    @SerializedName("status")
    private int status;
    @SerializedName("task_times")
    private int taskTimes;
    @SerializedName("prediction_time")
    private int predictionTime;
    @SerializedName("timeout_time")
    private long timeoutTime;
    /**
     * Without a SerializedName annotation, Gson matches this field by its own name, taskid.
     */
    private String taskid;

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public int getPredictionTime() {
        return predictionTime;
    }

    public long getTimeoutTime() {
        // Returns the stored value multiplied by 1000, so 45 gives 45000. The field is a long, so
        // the product is computed in long.
        return timeoutTime * 1000;
    }

    public int getWaitTaskNum() {
        return waitTaskNum;
    }

    public void setWaitTaskNum(int waitTaskNum) {
        this.waitTaskNum = waitTaskNum;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTaskTimes() {
        return taskTimes;
    }

    public void setTaskTimes(int taskTimes) {
        this.taskTimes = taskTimes;
    }
}
