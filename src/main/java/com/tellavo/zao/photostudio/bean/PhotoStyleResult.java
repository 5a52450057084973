/*
 * Holds a style-list response read by Gson: the styles, an energy string and an avatar status,
 * with getters for the list and the status only. The parcel form writes the list, the string and
 * the int in that order, and the protected constructor reads them back in the same order.
 */
package com.tellavo.zao.photostudio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoStyleResult implements Parcelable {

    public static final Creator<PhotoStyleResult> CREATOR = new Creator<PhotoStyleResult>() {
        @Override
        public PhotoStyleResult createFromParcel(Parcel in) {
            return new PhotoStyleResult(in);
        }

        @Override
        public PhotoStyleResult[] newArray(int size) {
            return new PhotoStyleResult[size];
        }
    };
    @SerializedName("style_list")
    private List<PhotoStyle> styleList;

    @SerializedName("my_energy")
    private String myEnergy;

    @SerializedName("avatar_status")
    private int avatarStatus;

    public List<PhotoStyle> getStyleList() {
        return styleList;
    }

    public int getAvatarStatus() {
        return avatarStatus;
    }

    protected PhotoStyleResult(Parcel in) {
        // Each PhotoStyle is rebuilt through its own CREATOR; a null list written by
        // writeTypedList comes back as null here.
        styleList = in.createTypedArrayList(PhotoStyle.CREATOR);
        myEnergy = in.readString();
        avatarStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(styleList);
        parcel.writeString(myEnergy);
        parcel.writeInt(avatarStatus);
    }
}
