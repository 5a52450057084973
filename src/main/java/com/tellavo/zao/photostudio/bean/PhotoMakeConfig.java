/*
 * Gson fills the task id and timeout from a make or retry response, and Parcelable lets the object
 * travel between Android components through the CREATOR and writeToParcel pair.
 */
package com.tellavo.zao.photostudio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoMakeConfig implements Parcelable {

    @SerializedName("taskid")
    private String taskId;

    @SerializedName("timeout")
    private long timeout;

    /**
     * Reads the fields in the same order writeToParcel writes them, string then long; changing one
     * order without the other mixes up the values.
     */
    protected PhotoMakeConfig(Parcel in) {
        taskId = in.readString();
        timeout = in.readLong();
    }

    public static final Creator<PhotoMakeConfig> CREATOR = new Creator<PhotoMakeConfig>() {
        @Override
        public PhotoMakeConfig createFromParcel(Parcel in) {
            return new PhotoMakeConfig(in);
        }

        @Override
        public PhotoMakeConfig[] newArray(int size) {
            return new PhotoMakeConfig[size];
        }
    };

    public String getTaskId() {
        return taskId;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(taskId);
        parcel.writeLong(timeout);
    }
}
