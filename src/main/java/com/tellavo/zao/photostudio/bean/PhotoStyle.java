/*
 * Style record filled by Gson that can also travel between screens as a Parcelable, as in the
 * style list handed to the preview screen. The parcel constructor and writeToParcel handle the
 * seven strings in one fixed order, and both must change together when a field is added.
 */
package com.tellavo.zao.photostudio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One photo-studio style: its cover, background and the energy it costs.
 */
public class PhotoStyle implements Parcelable {

    /**
     * Rebuilds a style from a parcel through the protected constructor; newArray supplies typed
     * arrays of the given size.
     */
    public static final Creator<PhotoStyle> CREATOR = new Creator<PhotoStyle>() {
        @Override
        public PhotoStyle createFromParcel(Parcel in) {
            return new PhotoStyle(in);
        }

        @Override
        public PhotoStyle[] newArray(int size) {
            return new PhotoStyle[size];
        }
    };

    @SerializedName("style_id")
    public String styleId;
    @SerializedName("label")
    public String label;
    @SerializedName("name")
    public String name;
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("background_url")
    public String backgroundUrl;
    @SerializedName("energy_msg")
    public String energyMsg;
    @SerializedName("style_name")
    public String styleName;

    /**
     * Leaves every field null until Gson or the caller fills it.
     */
    public PhotoStyle() {
    }

    protected PhotoStyle(Parcel in) {
        // Reads follow writeToParcel's order exactly; swapping two lines would silently swap those
        // fields' values.
        styleId = in.readString();
        label = in.readString();
        name = in.readString();
        coverUrl = in.readString();
        backgroundUrl = in.readString();
        energyMsg = in.readString();
        styleName = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(styleId);
        parcel.writeString(label);
        parcel.writeString(name);
        parcel.writeString(coverUrl);
        parcel.writeString(backgroundUrl);
        parcel.writeString(energyMsg);
        parcel.writeString(styleName);
    }
}
