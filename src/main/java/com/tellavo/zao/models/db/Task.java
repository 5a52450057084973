/*
 * Holds one server task and its progress so it can be passed between Android components as a
 * Parcelable. The constructor sets the identity, type, status, image and timeout. progress,
 * errorCode, errorMsg and styleId start as null or 0 until set directly on the public fields.
 * writeToParcel and the Parcel constructor must handle the nine fields in exactly the same order,
 * or the values read back will land in the wrong fields.
 */
package com.tellavo.zao.models.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.task.TaskProgress;

/**
 * A server make task followed by TaskManager. type: 0 user video, 1 GIF, 2 preview video,
 * 3 photo studio. status: see task.TaskStatus.
 */
public class Task implements Parcelable {

    public String taskId;
    public int type;
    public int status;
    /** The origin picture or cover shown while the task runs. */
    public String imageUrl;
    public long timeout;
    public TaskProgress progress;
    public int errorCode;
    public String errorMsg;
    public String styleId;

    /**
     * The originUrl argument is stored in imageUrl.
     */
    public Task(String taskId, int type, int status, String originUrl, long timeout) {
        this.taskId = taskId;
        this.type = type;
        this.status = status;
        this.imageUrl = originUrl;
        this.timeout = timeout;
    }

    /**
     * Checks type 0 only, so any other type, including 2 for a preview video, returns false here.
     */
    public boolean isVideoTask() {
        return type == 0;
    }

    public boolean isGifTask() {
        return type == 1;
    }

    /**
     * Reads fields in the order writeToParcel writes them: taskId, type, status, imageUrl,
     * timeout, progress, errorCode, errorMsg, styleId.
     */
    protected Task(Parcel in) {
        taskId = in.readString();
        type = in.readInt();
        status = in.readInt();
        imageUrl = in.readString();
        timeout = in.readLong();
        // Uses the TaskProgress class loader so the nested Parcelable can be recreated; a null
        // progress that was written comes back as null.
        progress = in.readParcelable(TaskProgress.class.getClassLoader());
        errorCode = in.readInt();
        errorMsg = in.readString();
        styleId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(imageUrl);
        dest.writeLong(timeout);
        // The flags are passed through to the nested TaskProgress.
        dest.writeParcelable(progress, flags);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(styleId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
