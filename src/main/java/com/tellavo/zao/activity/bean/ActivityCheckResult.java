/*
 * Parcelable state of a campaign make task. Gson fills it from the poll response, and it travels
 * between components as a Parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and ResultPage rides inside as its own nested Parcelable.
 */
package com.tellavo.zao.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * State of a campaign make task: status 1 making, 2 done, 3 failed (message says why); when done,
 * type ("video" or "image") and url give the result, videoid the made video. resultPage and activityId are set by the app.
 */
public class ActivityCheckResult implements Parcelable {

    @SerializedName("status")
    public int status;
    @SerializedName("type")
    public String type;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("message")
    public String message;
    @SerializedName("videoid")
    public String videoId;
    @SerializedName("taskid")
    public String taskId;
    public ResultPage resultPage;
    public String activityId;

    public ActivityCheckResult() {
    }

    /**
     * These reads must match writeToParcel field by field. Adding a field to only one side shifts
     * every later value, so for example a string would be read where an int was written.
     */
    protected ActivityCheckResult(Parcel in) {
        status = in.readInt();
        type = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        message = in.readString();
        videoId = in.readString();
        taskId = in.readString();
        // Passing ResultPage's class loader lets its CREATOR be found. A null resultPage written
        // by writeToParcel reads back as null.
        resultPage = in.readParcelable(ResultPage.class.getClassLoader());
        activityId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(message);
        dest.writeString(videoId);
        dest.writeString(taskId);
        dest.writeParcelable(resultPage, flags);
        dest.writeString(activityId);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<ActivityCheckResult> CREATOR = new Creator<ActivityCheckResult>() {
        @Override
        public ActivityCheckResult createFromParcel(Parcel in) {
            return new ActivityCheckResult(in);
        }

        @Override
        public ActivityCheckResult[] newArray(int size) {
            return new ActivityCheckResult[size];
        }
    };
}
