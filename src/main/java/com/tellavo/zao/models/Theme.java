/*
 * Parcelable model of a themed card whose public fields Gson fills by their serialized names. The
 * Parcel constructor and writeToParcel move the same eight fields in the same order, and CREATOR
 * rebuilds an instance through that constructor. A new field must be written and read at the same
 * position in both.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A themed entry of the clip lists (ClipTheme code 101): a card with title, description, colours
 * and cycling cover pictures that opens its goto scheme.
 */
public class Theme implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("text_color")
    public String textColor;
    /**
     * Unlike textColor, the background colour is an int.
     */
    @SerializedName("bg_color")
    public int bgColor;
    @SerializedName("decoration_color")
    public List<String> decorationColorList;
    @SerializedName("pre_cover")
    public List<String> preCover;
    @SerializedName("goto")
    public String gotoX;
    @SerializedName("logmap")
    public String logMap;

    /**
     * Empty constructor for Gson and for building an instance by hand.
     */
    public Theme() {
    }

    protected Theme(Parcel in) {
        title = in.readString();
        desc = in.readString();
        textColor = in.readString();
        bgColor = in.readInt();
        // createStringArrayList pairs with writeStringList and gives back null for a list written
        // as null.
        decorationColorList = in.createStringArrayList();
        preCover = in.createStringArrayList();
        gotoX = in.readString();
        logMap = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(textColor);
        dest.writeInt(bgColor);
        dest.writeStringList(decorationColorList);
        dest.writeStringList(preCover);
        dest.writeString(gotoX);
        dest.writeString(logMap);
    }

    @Override
    public int describeContents() {
        // Carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Shows only the title and the goto scheme.
        return "Theme{title='" + title + "', gotoX='" + gotoX + "'}";
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
