/*
 * Carries one feature record from JSON through Gson, between components through an Android Parcel,
 * and into list adapters that pick a row layout from adapterType. Server-provided fields have
 * @SerializedName keys. The adapter fields (type, title, top margin) are filled by callers and
 * travel in the Parcel beside the server data. Integer flags from the server are exposed both raw
 * and as booleans that test for exactly 1. The Parcel constructor and writeToParcel must keep the
 * same field order and types, or each later field reads garbage.
 */
package com.tellavo.zao.models.feature;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeatureModel implements Parcelable {
    public static final int TYPE_ADAPTER_FEATURE = 16;
    public static final int TYPE_ADAPTER_TITLE = 18;
    public static final int TYPE_ADAPTER_CAMERA_HEADER = 19;
    public static final int TYPE_ADAPTER_SAHRE_FEATURE = 32;
    public static final int TYPE_ADAPTER_LOCAL_FEATURE = 33;
    public static final int TYPE_ADAPTER_TRY_FEATURE = 34;
    public static final int TYPE_ADAPTER_ADD_FRIEND = 35;
    /**
     * Derived from the base feature type: 16 + 32 = 48, and the add-feature type below is 48 + 1 =
     * 49, so both stay clear of the 16-35 values above.
     */
    public static final int TYPE_PANEL_ADAPTER_FEATURE = TYPE_ADAPTER_FEATURE + 32;
    public static final int TYPE_PANEL_ADAPTER_ADD_FEATURE = TYPE_PANEL_ADAPTER_FEATURE + 1;

    // 剩余可用次数
    @SerializedName("remaining_use_count")
    private int remainUseCount;

    @SerializedName("used_count")
    private int useCount;


    @SerializedName("featureid")
    private String featureId;
    // 上传的时间
    private long time;
    // 角色卡片状态
    private int status;
    // 上传用户
    private UserModel user;
    //角色头像
    @SerializedName("cover")
    private String featureCover;
    @SerializedName("qa")
    private String qualityScoreStr;
    @SerializedName("is_current_avatar")
    private int isCurAvatarVal;
    @SerializedName("feature_type")
    private int featureType;
    @SerializedName("raw_thumb")
    private String featureThumb;
    // 是否拥有者
    @SerializedName("is_owner")
    private int isOwnerVal;
    // 是否验证过
    @SerializedName("verify")
    private int isVerifyVal;

    @SerializedName("remote_faceid")
    private String remoteFeatureId;

    // 适配器类型
    private int adapterType = -1;
    // 适配器标题
    private String adapterTitle;

    @SerializedName("verify_level")
    private String verifyLevel;

    // 适配器标题上边距
    private int adapterTitleMarginTop = -1;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getFeatureCover() {
        return featureCover;
    }

    public void setFeatureCover(String featureCover) {
        this.featureCover = featureCover;
    }

    public String getQualityScoreStr() {
        return qualityScoreStr;
    }

    public void setQualityScoreStr(String qualityScoreStr) {
        this.qualityScoreStr = qualityScoreStr;
    }

    public int getIsCurAvatarVal() {
        return isCurAvatarVal;
    }

    public void setIsCurAvatarVal(int isCurAvatarVal) {
        this.isCurAvatarVal = isCurAvatarVal;
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public String getFeatureThumb() {
        return featureThumb;
    }

    public void setFeatureThumb(String featureThumb) {
        this.featureThumb = featureThumb;
    }

    public int getIsOwnerVal() {
        return isOwnerVal;
    }

    public void setIsOwnerVal(int isOwnerVal) {
        this.isOwnerVal = isOwnerVal;
    }

    public int getIsVerifyVal() {
        return isVerifyVal;
    }

    public void setIsVerifyVal(int isVerifyVal) {
        this.isVerifyVal = isVerifyVal;
    }

    public int getRemainUseCount() {
        return remainUseCount;
    }

    public void setRemainUseCount(int remainUseCount) {
        this.remainUseCount = remainUseCount;
    }

    public String getRemoteFeatureId() {
        return remoteFeatureId;
    }

    public void setRemoteFeatureId(String remoteFeatureId) {
        this.remoteFeatureId = remoteFeatureId;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public String getAdapterTitle() {
        return adapterTitle;
    }

    public void setAdapterTitle(String adapterTitle) {
        this.adapterTitle = adapterTitle;
    }

    public int getAdapterTitleMarginTop() {
        return adapterTitleMarginTop;
    }

    public void setAdapterTitleMarginTop(int adapterTitleMarginTop) {
        this.adapterTitleMarginTop = adapterTitleMarginTop;
    }

    /**
     * Only the value 1 counts as true; 0, a missing key, or any other number gives false, and the
     * same holds for isOwner and isVerify below.
     */
    public boolean isCurAvatar() {
        return isCurAvatarVal == 1;
    }

    public boolean isOwner() {
        return isOwnerVal == 1;
    }

    public boolean isVerify() {
        return isVerifyVal == 1;
    }

    public String getVerifyLevel() {
        return verifyLevel;
    }

    public void setVerifyLevel(String verifyLevel) {
        this.verifyLevel = verifyLevel;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * Gson can use this no-arg constructor, so the -1 field initializers apply to parsed objects
     * before JSON values overwrite any present keys.
     */
    public FeatureModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * the matching read and write at the same position in both methods.
     */
    protected FeatureModel(Parcel in) {
        featureId = in.readString();
        // time is a long, so it must be read with readLong to match writeLong; an int read here
        // would shift every later field.
        time = in.readLong();
        status = in.readInt();
        // The class loader lets the Parcel rebuild the nested UserModel, which was written with
        // writeParcelable and may be null.
        user = in.readParcelable(UserModel.class.getClassLoader());
        featureCover = in.readString();
        qualityScoreStr = in.readString();
        isCurAvatarVal = in.readInt();
        featureType = in.readInt();
        featureThumb = in.readString();
        isOwnerVal = in.readInt();
        isVerifyVal = in.readInt();
        remainUseCount = in.readInt();
        useCount = in.readInt();
        remoteFeatureId = in.readString();
        adapterType = in.readInt();
        adapterTitle = in.readString();
        adapterTitleMarginTop = in.readInt();
        verifyLevel = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 says the Parcel holds no file descriptors, which matches the fields written, since
        // they are all strings, numbers and a nested Parcelable.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(featureId);
        parcel.writeLong(time);
        parcel.writeInt(status);
        // The flags passed to this method are passed on unchanged, so the nested user is written
        // under the same conditions as this model.
        parcel.writeParcelable(user, i);
        parcel.writeString(featureCover);
        parcel.writeString(qualityScoreStr);
        parcel.writeInt(isCurAvatarVal);
        parcel.writeInt(featureType);
        parcel.writeString(featureThumb);
        parcel.writeInt(isOwnerVal);
        parcel.writeInt(isVerifyVal);
        parcel.writeInt(remainUseCount);
        parcel.writeInt(useCount);
        parcel.writeString(remoteFeatureId);
        parcel.writeInt(adapterType);
        parcel.writeString(adapterTitle);
        parcel.writeInt(adapterTitleMarginTop);
        parcel.writeString(verifyLevel);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<FeatureModel> CREATOR = new Creator<FeatureModel>() {
        @Override
        public FeatureModel createFromParcel(Parcel in) {
            return new FeatureModel(in);
        }

        @Override
        public FeatureModel[] newArray(int size) {
            return new FeatureModel[size];
        }
    };
}
