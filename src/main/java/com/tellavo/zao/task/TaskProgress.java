/*
 * Holds one progress report for a task, filled by Gson from the SerializedName fields and able to
 * be written to and read from a Parcel. It also derives a remaining-time estimate and a short text
 * from progress, status and the two time fields.
 */
package com.tellavo.zao.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskProgress implements Parcelable {
    // JSON中的字段

    @SerializedName("url")
    public String url;

    @SerializedName("node")
    public List<Integer> node;

    @SerializedName("progress")
    public int progress;

    @SerializedName("wait_task_num")
    public int waitTaskNum;

    @SerializedName("wait_time")
    public int waitTime;


    @SerializedName("prediction_time")
    public int predictionTime;


    @SerializedName("place")
    public String place;

    @SerializedName("status")
    public int status;

    @SerializedName("videoid")
    public String videoId;


    // 按剩余进度估算剩余秒数，至少为1
    public int getEstimatedSeconds() {
        // For example, progress 40 with predictionTime 50 and an unfinished status gives 0.6 × 50
        // = 30; status 4 uses waitTime instead; progress of 100 or more yields 0 or less and falls
        // back to 1.
        int seconds = (int) (((100 - progress) / 100f) * (isFinished() ? waitTime : predictionTime));
        return seconds > 0 ? seconds : 1;
    }

    /**
     * 获取预计的时间描述
     */
    public String getEstimateText() {
        // Seconds are dropped once a full minute is reached: 90 s reads as 1 minute, while 45 s
        // reads as 45 seconds.
        int sec = getEstimatedSeconds() % 60;
        int min = getEstimatedSeconds() / 60;
        if (min > 0) {
            return String.format("预计需要%d分钟", min);
        }
        return String.format("预计需要%d秒", sec > 0 ? sec : 1);
    }

    /**
     * 是否已经完成
     */
    public boolean isFinished() {
        // Separate from the progress >= 100 test that TaskPoller uses to end tracking.
        return status == 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in TaskProgress(Parcel) must match this write order, field by field.
        dest.writeInt(this.progress);
        dest.writeString(this.url);
        dest.writeString(this.place);
        dest.writeList(this.node);
        dest.writeInt(this.predictionTime);
        dest.writeInt(this.waitTaskNum);
        dest.writeInt(this.waitTime);
        dest.writeInt(this.status);
        dest.writeString(this.videoId);
    }

    /**
     * Lets Gson create instances before it fills the fields.
     */
    protected TaskProgress() {
    }

    protected TaskProgress(Parcel in) {
        this.progress = in.readInt();
        this.url = in.readString();
        this.place = in.readString();
        // readList appends into an existing list, so a new one is created first.
        this.node = new ArrayList<>();
        in.readList(this.node, Integer.class.getClassLoader());
        this.predictionTime = in.readInt();
        this.waitTaskNum = in.readInt();
        this.waitTime = in.readInt();
        this.status = in.readInt();
        this.videoId = in.readString();
    }

    public static final Parcelable.Creator<TaskProgress> CREATOR = new Parcelable.Creator<TaskProgress>() {
        @Override
        public TaskProgress createFromParcel(Parcel source) {
            return new TaskProgress(source);
        }

        @Override
        public TaskProgress[] newArray(int size) {
            return new TaskProgress[size];
        }
    };
}
