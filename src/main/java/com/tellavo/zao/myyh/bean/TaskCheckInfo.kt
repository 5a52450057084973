/*
 * Task state parsed by Gson: progress, status, result links and a predicted time in seconds, which
 * predictionTimeFormatter turns into a Chinese display string.
 */
package com.tellavo.zao.myyh.bean

import com.google.gson.annotations.SerializedName

data class TaskCheckInfo(
    @SerializedName("progress")
    val progress: Int,
    @SerializedName("url")
    val url: String? = "",
    @SerializedName("cover")
    val cover: String? = "",
    @SerializedName("videoid")
    val videoid: String? = "",
    @SerializedName("status")
    val status: Int,
    @SerializedName("prediction_time")
    var predictionTime: Int = 0
){

    // Whole minutes when at least one minute is left, otherwise seconds (never below 1).
    val predictionTimeFormatter: String
        get() {
            val seconds = predictionTime % 60
            val minutes = predictionTime / 60
           // For example, 125 gives 2分钟 and drops the 5 seconds, while 0 or any negative value
           // gives 1秒.
           return  if(minutes>0){
                "%d分钟".format(minutes)
            }else{
               "%d秒".format(if(seconds<=0)1 else seconds)
            }
        }
}
