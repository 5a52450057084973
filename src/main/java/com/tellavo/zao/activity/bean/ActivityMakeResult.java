package com.tellavo.zao.activity.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a campaign make: the task to poll, how often and for how long, and the result page.
 */
public class ActivityMakeResult {

    @SerializedName("taskid")
    public String taskId;
    @SerializedName("timeout")
    public int timeoutSeconds;
    @SerializedName("interval")
    public int intervalSeconds;
    @SerializedName("result_page")
    public ResultPage resultPage;
}
