/*
 * Carries the data of one face verification (type, face id, image path, message, verify level,
 * feature id and remote face id) as a Parcelable, so it can be passed in intents or bundles. Plain
 * getters and setters expose each field, and CREATOR rebuilds an instance from a parcel.
 */
package com.tellavo.zao.ui.choosemedia.verify;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureVerifyInfo implements Parcelable {

    private int type;
    private String faceId;
    private String imagePath;
    private String message;
    private String verifyLevel;
    private String featureId;
    private String remoteFaceId;

    public FeatureVerifyInfo() {

    }

    public FeatureVerifyInfo(int type) {
        this.type = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (the int type first, then
     * the six strings); changing one order without the other shifts every value.
     */
    protected FeatureVerifyInfo(Parcel in) {
        type = in.readInt();
        faceId = in.readString();
        imagePath = in.readString();
        message = in.readString();
        verifyLevel = in.readString();
        featureId = in.readString();
        remoteFaceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(faceId);
        dest.writeString(imagePath);
        dest.writeString(message);
        dest.writeString(verifyLevel);
        dest.writeString(featureId);
        dest.writeString(remoteFaceId);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVerifyLevel() {
        return verifyLevel;
    }

    public void setVerifyLevel(String verifyLevel) {
        this.verifyLevel = verifyLevel;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getRemoteFaceId() {
        return remoteFaceId;
    }

    public void setRemoteFaceId(String remoteFaceId) {
        this.remoteFaceId = remoteFaceId;
    }



    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected parcel
     * constructor.
     */
    public static final Creator<FeatureVerifyInfo> CREATOR = new Creator<FeatureVerifyInfo>() {
        @Override
        public FeatureVerifyInfo createFromParcel(Parcel in) {
            return new FeatureVerifyInfo(in);
        }

        @Override
        public FeatureVerifyInfo[] newArray(int size) {
            return new FeatureVerifyInfo[size];
        }
    };
}
