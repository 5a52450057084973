/*
 * Holds a face owner's id and display name. Gson fills it from JSON with the keys "userid" and
 * "name". The same two fields are written to and read from a Parcel in the same order, so it can
 * be passed between Android components.
 */
package com.tellavo.zao.models.feature;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The owner of a shared face: id and name.
 */
public class UserModel implements Parcelable {

    @SerializedName("userid")
    private String userId;
    @SerializedName("name")
    private String userName;

    public UserModel() {
    }

    /**
     * Reads userId first and userName second, matching the order in writeToParcel; swapping either
     * side would exchange the two values.
     */
    protected UserModel(Parcel in) {
        userId = in.readString();
        userName = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, and they come back as null from readString.
        dest.writeString(userId);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
