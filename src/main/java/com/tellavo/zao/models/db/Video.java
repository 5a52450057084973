/*
 * Represents one generated video, parsed from JSON through Gson's @SerializedName mappings and
 * passed between Android components as a Parcelable. Besides plain accessors, it chooses which
 * stream to play and which cover to show. It reports task state both from a transient TaskProgress
 * and from the server status codes, and orders videos newest first by createTime. Equality and
 * hashing rest on videoId only. writeToParcel and the Parcel constructor must keep the same field
 * order, because a parcel carries values by position, not by name.
 */
package com.tellavo.zao.models.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tellavo.zao.models.BasePost;
import com.tellavo.zao.models.FaceInfo;
import com.tellavo.zao.models.Label;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.task.TaskProgress;
import com.tellavo.zao.util.LazyFlagHolder;
import com.google.gson.annotations.SerializedName;
import com.mm.util.StringUtils2;

import java.util.List;

public class Video extends BasePost implements Parcelable, Comparable<Video> {
    /**
     * Values for the status field. isInSelectModeEnable treats ING (1) and QUEUE (4) as busy,
     * while FAIL (2) and any other value, including the default 0, count as selectable.
     */
    public static final int SERVICE_MAKE_STATUS_FAIL = 2;
    public static final int SERVICE_MAKE_STATUS_ING = 1;
    public static final int SERVICE_MAKE_STATUS_QUEUE = 4;

    /**
     * equals and hashCode compare only this field, so two Video objects with the same videoId are
     * treated as the same video.
     */
    @SerializedName("videoid")
    public String videoId;
    @SerializedName("url")
    public String url;
    @SerializedName("fast_h264")
    public String fast_h264;
    @SerializedName("fast_h264A")
    public String fast_h264A;
    @SerializedName("fast_h265")
    public String fast_h265;
    @SerializedName("cover")
    public String cover;
    @SerializedName("cover_square")
    public String coverSquare;
    @SerializedName("time")
    public String time;
    @SerializedName("clipid")
    public String clipId;
    @SerializedName("taskid")
    public String taskId;
    @SerializedName("thumb")
    public List<String> thumbs;
    @SerializedName("pre_cover")
    public String preCover;
    @SerializedName("pre_cover_square")
    public String preCoverSquare;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("desc")
    public String desc;
    @SerializedName("title")
    public String title;
    @SerializedName("label")
    public List<Label> labelList;
    @SerializedName("faces")
    public List<FaceInfo> faces;
    @SerializedName("mode")
    public int mode;

    /**
     * Sort key for compareTo. It stays 0 unless the JSON carries create_time or setCreateTime is
     * called.
     */
    @SerializedName("create_time")
    public long createTime;
    /**
     * Both fields are transient, so Gson skips them and writeToParcel does not write them. After a
     * JSON parse or an unparcel they are 0 and null.
     */
    public transient int taskStatus;
    public transient TaskProgress bindProgress;

    @SerializedName("error_instruction")
    public String errorInstruction;
    @SerializedName("status")
    public int status;
    @SerializedName("wait_task_num")
    public int waitTaskNum;
    @SerializedName("wait_time")
    public int waitTime;

    public String picid;
    @SerializedName("ownerid")
    public String ownerId;
    @SerializedName("display_satisfaction")
    public int displaySatisfaction;
    @SerializedName("time_str")
    public String timeStr;

    public final static int PRE_TYPE_VIDEO = 17;
    public final static int PRE_TYPE_ALBUM = 18;
    public final static int PRE_TYPE_GIF = 19;
    public int videoPreType;
    public boolean isSafePre;
    public Gif preGif;
    public String preUrl;

    /**
     * 从VideoClip转换成Video
     */
    public static Video createVideoFromVideoClip(VideoClip videoClip) {
        // Copies the clip's fields into a new Video; the clip's id becomes clipId, not videoId.
        // videoId, time, taskId, thumbs and createTime are not set and keep their defaults. A null
        // videoClip throws NullPointerException at the first field read.
        Video video = new Video();
        video.clipId = videoClip.id;
        video.url = videoClip.url;
        video.fast_h264 = videoClip.fast_h264;
        video.fast_h264A = videoClip.fast_h264A;
        video.fast_h265 = videoClip.fast_h265;
        video.cover = videoClip.cover;
        video.coverSquare = videoClip.coverSquare;
        video.preCover = videoClip.preCover;
        video.preCoverSquare = videoClip.preCoverSquare;
        // The clip's frame size becomes width and height, which hasSize checks later.
        video.width = videoClip.frameWidth;
        video.height = videoClip.frameHeight;
        video.desc = videoClip.desc;
        video.title = videoClip.title;
        // labelList and faces are assigned, not copied, so the Video and the clip share the same
        // list objects.
        video.labelList = videoClip.labelList;
        video.faces = videoClip.faces;
        video.ownerId = videoClip.ownerId;
        video.mode = videoClip.mode;
        video.displaySatisfaction = videoClip.displaySatisfaction;
        return video;
    }

    // 显示满意度
    public int getDisplaySatisfaction() {
        return displaySatisfaction;
    }

    public void setDisplaySatisfaction(int displaySatisfaction) {
        this.displaySatisfaction = displaySatisfaction;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFast_h264() {
        return fast_h264;
    }

    public void setFast_h264(String fast_h264) {
        this.fast_h264 = fast_h264;
    }

    /**
     * 获取播放的地址
     */
    public String getPlayUrl() {
        // Playback source priority runs as follows. fast_h265 is used only when it is non-empty
        // and LazyFlagHolder.getFlag() is true. Otherwise fast_h264A, then fast_h264, and finally
        // url, which is returned even if null or empty. Example: fast_h265 set but flag false,
        // fast_h264A empty and fast_h264 "b" gives "b".
        if (!TextUtils.isEmpty(fast_h265) && LazyFlagHolder.getFlag()) {
            return fast_h265;
        }
        if (!TextUtils.isEmpty(fast_h264A)) {
            return fast_h264A;
        }
        if (!TextUtils.isEmpty(fast_h264)) {
            return fast_h264;
        }
        return url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public String getPreCover() {
        return preCover;
    }

    public void setPreCover(String preCover) {
        this.preCover = preCover;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasSize() {
        // Both sides must be positive, so an unset 0x0 size, or a size with only one side set,
        // counts as having no size.
        return width > 0 && height > 0;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public boolean isTaskIng() {
        // Only progress strictly between 0 and 100 counts as running. Progress of 0 or 100 gives
        // false, as does a null bindProgress.
        return bindProgress != null && bindProgress.progress > 0 && bindProgress.progress < 100;
    }

    public boolean isTaskFailed() {
        // Reads the transient taskStatus, which neither Gson nor the parcel fills, so this stays
        // false unless a caller sets taskStatus to 3.
        return taskStatus == 3;
    }

    public List<FaceInfo> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceInfo> faces) {
        this.faces = faces;
    }

    public String getErrorInstruction() {
        return errorInstruction;
    }

    public void setErrorInstruction(String errorInstruction) {
        this.errorInstruction = errorInstruction;
    }

    public int getServiceTaskStatus() {
        // getServiceTaskStatus and getStatus read the same status field, and both setters write
        // it.
        return status;
    }

    public void setServiceTaskStatus(int serviveTaskStatus) {
        this.status = serviveTaskStatus;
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

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isInSelectModeEnable() {
        if (status == SERVICE_MAKE_STATUS_ING) {
            return false;
        }
        if (status == SERVICE_MAKE_STATUS_QUEUE) {
            return false;
        }
        return true;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Video() {
    }

    /**
     * Example: with a at createTime 200 and b at 100, a.compareTo(b) is Long.compare(100, 200) =
     * -1, so sorting puts a first. Long.compare avoids the overflow that subtracting the longs and
     * casting to int could hit.
     */
    @Override
    public int compareTo(Video o) {
        // Descending by createTime, so newer videos come first. Equal times return 0.
        return Long.compare(o.getCreateTime(), createTime);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        // When StringUtils2.isEmpty reports this videoId as empty, the result is false for every
        // argument. Otherwise, only the other object's videoId is compared, whatever its other
        // fields hold.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Video)) {
            return false;
        }
        if (StringUtils2.isEmpty(videoId)) {
            return false;
        }
        return videoId.equals(((Video)obj).videoId);
    }

    @Override
    public int hashCode() {
        // A null videoId hashes to 0. Equal Video objects share a videoId and therefore a hash
        // code.
        return videoId == null ? 0 : videoId.hashCode();
    }

    public String getFast_h265() {
        return fast_h265;
    }

    public void setFast_h265(String fast_h265) {
        this.fast_h265 = fast_h265;
    }

    /**
     * 获取展示封面的地址，优先使用方形封面
     */
    public String getShowCover() {
        // An empty coverSquare counts as absent, and then this returns cover.
        if (!TextUtils.isEmpty(coverSquare)) {
            return coverSquare;
        }
        return cover;
    }

    /**
     * 获取预览封面的地址，优先使用方形封面
     */
    public String getShowPreCover() {
        // Same rule as getShowCover, applied to the preview covers: preCoverSquare when non-empty,
        // otherwise preCover, which may itself be null.
        if (!TextUtils.isEmpty(preCoverSquare)) {
            return preCoverSquare;
        }
        return preCover;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, because Parcel reads values
        // back by position. A new field has to go at the same place in both.
        dest.writeString(this.videoId);
        dest.writeString(this.url);
        dest.writeString(this.fast_h264);
        dest.writeString(this.fast_h264A);
        dest.writeString(this.fast_h265);
        dest.writeString(this.cover);
        dest.writeString(this.time);
        dest.writeString(this.clipId);
        dest.writeString(this.taskId);
        // A null list is written as a marker, so thumbs, labelList and faces read back as null
        // rather than as empty lists.
        dest.writeStringList(this.thumbs);
        dest.writeString(this.preCover);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.desc);
        dest.writeString(this.title);
        // Label and FaceInfo are written with writeTypedList, and the constructor rebuilds them
        // through their CREATOR fields.
        dest.writeTypedList(this.labelList);
        dest.writeTypedList(this.faces);
        dest.writeLong(this.createTime);
        dest.writeString(this.errorInstruction);
        dest.writeInt(this.status);
        dest.writeInt(this.waitTaskNum);
        dest.writeInt(this.waitTime);
        dest.writeInt(this.displaySatisfaction);
        dest.writeString(this.timeStr);
        dest.writeString(this.ownerId);
        dest.writeInt(this.videoPreType);
        // The boolean is written as an int, 1 for true and 0 for false.
        dest.writeInt(this.isSafePre ? 1 : 0);
        dest.writeString(this.preUrl);
        // writeParcelable records the class name with the object, which is why the constructor
        // reads preGif with Gif's class loader.
        dest.writeParcelable(this.preGif, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.preCoverSquare);
        dest.writeString(this.coverSquare);
        dest.writeString(this.picid);
    }

    public String getFast_h264A() {
        return fast_h264A;
    }

    public void setFast_h264A(String fast_h264A) {
        this.fast_h264A = fast_h264A;
    }

    /**
     * Rebuilds a Video by reading values in exactly the order writeToParcel wrote them. Any
     * mismatch shifts every later value into the wrong field.
     */
    protected Video(Parcel in) {
        this.videoId = in.readString();
        this.url = in.readString();
        this.fast_h264 = in.readString();
        this.fast_h264A = in.readString();
        this.fast_h265 = in.readString();
        this.cover = in.readString();
        this.time = in.readString();
        this.clipId = in.readString();
        this.taskId = in.readString();
        this.thumbs = in.createStringArrayList();
        this.preCover = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.desc = in.readString();
        this.title = in.readString();
        this.labelList = in.createTypedArrayList(Label.CREATOR);
        this.faces = in.createTypedArrayList(FaceInfo.CREATOR);
        this.createTime = in.readLong();
        this.errorInstruction = in.readString();
        this.status = in.readInt();
        this.waitTaskNum = in.readInt();
        this.waitTime = in.readInt();
        this.displaySatisfaction = in.readInt();
        this.timeStr = in.readString();
        this.ownerId = in.readString();
        this.videoPreType = in.readInt();
        // Any stored value other than 1 reads back as false.
        this.isSafePre = in.readInt() == 1;
        this.preUrl = in.readString();
        this.preGif = in.readParcelable(Gif.class.getClassLoader());
        this.mode = in.readInt();
        this.preCoverSquare = in.readString();
        this.coverSquare = in.readString();
        this.picid = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild Video objects from a Parcel. newArray only allocates an
     * array whose slots are null.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

}
