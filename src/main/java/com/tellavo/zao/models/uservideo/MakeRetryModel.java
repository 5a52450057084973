/*
 * Holds a task id together with prediction_time and timeout_time, all kept as raw strings parsed
 * by Gson. Unlike MakeModel, no numeric conversion or multiplication by 1000 is applied.
 */
package com.tellavo.zao.models.uservideo;

import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

public class MakeRetryModel implements IModel {
    @SerializedName("prediction_time")
    private String predictionTime;
    @SerializedName("taskid")
    private String taskid;
    @SerializedName("timeout_time")
    private String timeoutTime;


    public String getTaskid() {
        return taskid;
    }

    public String getPredictionTime() {
        return predictionTime;
    }

    public String getTimeoutTime() {
        return timeoutTime;
    }
}
