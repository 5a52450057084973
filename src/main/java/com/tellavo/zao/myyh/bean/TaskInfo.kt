/*
 * Gson-mapped task record with an id, predicted and timeout times, a status and a count. It
 * implements java.io.Serializable.
 */
package com.tellavo.zao.myyh.bean

import com.google.gson.annotations.SerializedName

data class TaskInfo(
    @SerializedName("taskid")
    val taskid: String,
    @SerializedName("prediction_time")
    val predictionTime: Int,
    @SerializedName("timeout_time")
    val timeout_time: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("task_times")
    val taskTimes: Int = 0
) : java.io.Serializable
