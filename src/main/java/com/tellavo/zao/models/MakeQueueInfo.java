package com.tellavo.zao.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The make queue state for a clip: status 0 free to make, 1 to 3 the queue dialog is shown
 * (1: VIP may queue); vip tells whether the user is a VIP; title/desc are shown in the dialog.
 */
public class MakeQueueInfo implements Serializable {

    @SerializedName("status")
    public int status;
    @SerializedName("vip")
    public boolean vip;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("wait_task_num")
    public int waitTaskNum;
    @SerializedName("wait_time")
    public int waitTime;
}
