/*
 * Clip model that Gson fills from the server's clip JSON and that Android passes between
 * components as a Parcelable. It extends BaseClip: writeToParcel writes BaseClip's data first and
 * then this class's fields in a fixed order. The Parcel constructor reads them back in that same
 * order. The small boolean helpers turn int flags from the JSON, such as slide_type and subscribe,
 * into checks against one fixed value.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.subscribe.bean.Subscription;
import com.tellavo.zao.video.bean.CopyRightInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class VideoClip extends BaseClip implements IModel {
    @SerializedName(value = "faces")
    public List<FaceInfo> faces;

    @SerializedName("frame_width")
    public int frameWidth;

    @SerializedName("frame_height")
    public int frameHeight;

    @SerializedName("total_frame")
    public int totalFrame;

    @SerializedName("goto")
    public String gotoX;

    @SerializedName("goto_index")
    public int gotoIndex;

    /**
     * Stays 1 when the JSON has no slide_type, because the public no-arg constructor that Gson
     * uses runs this initializer.
     */
    @SerializedName("slide_type")
    public int slideType = 1;

    @SerializedName("look_times")
    public long lookTimes;

    @SerializedName("share_times")
    public long shareTimes;

    @SerializedName("subscribe")
    public int subscribe;

    @SerializedName("subscription")
    public Subscription subscription;

    //用户收藏的次数
    @SerializedName("collected_times")
    public int collectionCount;

    @SerializedName("is_collected")
    public int collectedVal;

    @SerializedName("statistics_values")
    public Map<String,String> statisticsValues;

    @SerializedName("statistics_desc")
    public String statisticsDesc;

    @SerializedName("statistics_text")
    public String statisticsText;

    //log参数
    @SerializedName("logmap")
    public String logMap = null;

    public int themeType = 0;

    public int isFromRecommendApi = 0;

    //合成成功后地址
    @SerializedName("merge_result")
    public String makeResultUrl;

    @SerializedName("allow_remove")
    public int allowRemoveVal;

    /** How many bodies (people) a multi-person clip has; 0 for a plain clip. */
    @SerializedName("body_nums")
    public int bodyNums;

    /** 1 when the clip may be made over the user's own photo as background. */
    @SerializedName("make_with_self_bg")
    public int makeWithSelfBg;

    @SerializedName("motu_type")
    public String motuType;

    @SerializedName("copyright")
    public CopyRightInfo copyRightInfo;

    @SerializedName("display_satisfaction")
    public int displaySatisfaction;

    public VideoClip(){}

    public String getGotoX() {
        return gotoX;
    }

    public void setGotoX(String gotoX) {
        this.gotoX = gotoX;
    }

    /**
     * True only when slideType is 2. The default 1 and any other value give false.
     */
    public boolean isUseListData(){
        return slideType == 2;
    }

    /**
     * Both sides must be positive, so a clip whose frame_width or frame_height is 0 or missing
     * reports no size.
     */
    public boolean hasSize(){
        return frameWidth > 0 && frameHeight > 0;
    }

    public List<FaceInfo> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceInfo> faces) {
        this.faces = faces;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public int getAllowFriendFeature() {
        return allowFriendFeature;
    }

    public void setAllowFriendFeature(int allowFriendFeature) {
        this.allowFriendFeature = allowFriendFeature;
    }

    public int getAllowRemoveVal() {
        return allowRemoveVal;
    }

    public void setAllowRemoveVal(int allowRemoveVal) {
        this.allowRemoveVal = allowRemoveVal;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * True only when subscribe is exactly 1. Zero and any other value read as not subscribed.
     */
    public boolean isSubscribe(){
        return subscribe == 1;
    }

    /**
     * super(in) must run first because writeToParcel writes BaseClip's data before this class's
     * data. The reads after it follow the write order field for field.
     */
    protected VideoClip(Parcel in) {
        super(in);
        // A null faces list written by writeTypedList comes back as null here, not as an empty
        // list.
        faces = in.createTypedArrayList(FaceInfo.CREATOR);
        frameWidth = in.readInt();
        frameHeight = in.readInt();
        totalFrame = in.readInt();
        // Subscription's class loader is passed so the nested Parcelable can be rebuilt. A null
        // written by writeParcelable comes back as null.
        subscription = in.readParcelable(Subscription.class.getClassLoader());
        logMap = in.readString();
        makeResultUrl = in.readString();
        allowRemoveVal = in.readInt();
        bodyNums = in.readInt();
        makeWithSelfBg = in.readInt();
        motuType = in.readString();
    }

    public static final Creator<VideoClip> CREATOR = new Creator<VideoClip>() {
        @Override
        public VideoClip createFromParcel(Parcel in) {
            return new VideoClip(in);
        }

        @Override
        public VideoClip[] newArray(int size) {
            return new VideoClip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes BaseClip's data first, in the position where the constructor's super(in) reads it
        // back.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(faces);
        dest.writeInt(frameWidth);
        dest.writeInt(frameHeight);
        dest.writeInt(totalFrame);
        dest.writeParcelable(subscription,flags);
        dest.writeString(logMap);
        dest.writeString(makeResultUrl);
        dest.writeInt(allowRemoveVal);
        dest.writeInt(bodyNums);
        dest.writeInt(makeWithSelfBg);
        dest.writeString(motuType);
    }

}
