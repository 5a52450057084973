/*
 * Parcelable display settings for a campaign web page. Gson parses it from the JSON keys named in
 * SerializedName, and Parcelable lets it travel in a Parcel between components.
 */
package com.tellavo.zao.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How a campaign web page is shown: its url, status bar style ("drak"/"light") and colour, and
 * whether the title bar and back button show (1) with their colours.
 */
public class WebInfo implements Parcelable {

    @SerializedName("url")
    public String url;
    @SerializedName("status_bar_style")
    public String statusBarStyle;
    /**
     * The colour values are kept as raw strings. Nothing in this class parses them into colours.
     */
    @SerializedName("status_bar_color")
    public String statusBarColor;
    /**
     * If the key is missing from the JSON, Gson leaves the default of 0, which reads as hidden.
     */
    @SerializedName("title_bar_visible")
    public int titleBarVisible;
    @SerializedName("title_color")
    public String titleColor;
    @SerializedName("title_bar_color")
    public String titleBarColor;
    /**
     * Follows the same 1-means-shown rule as titleBarVisible, and also defaults to 0 when the key
     * is absent.
     */
    @SerializedName("back_visible")
    public int backVisible;
    @SerializedName("back_color")
    public String backColor;

    public WebInfo() {
    }

    /**
     * These eight reads follow writeToParcel's order exactly: the two ints sit in the fourth and
     * seventh positions. Reordering either side corrupts every field after the first change.
     */
    protected WebInfo(Parcel in) {
        url = in.readString();
        statusBarStyle = in.readString();
        statusBarColor = in.readString();
        titleBarVisible = in.readInt();
        titleColor = in.readString();
        titleBarColor = in.readString();
        backVisible = in.readInt();
        backColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(statusBarStyle);
        dest.writeString(statusBarColor);
        dest.writeInt(titleBarVisible);
        dest.writeString(titleColor);
        dest.writeString(titleBarColor);
        dest.writeInt(backVisible);
        dest.writeString(backColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the platform uses to rebuild a WebInfo, or an array of them,
     * from a parcel.
     */
    public static final Creator<WebInfo> CREATOR = new Creator<WebInfo>() {
        @Override
        public WebInfo createFromParcel(Parcel in) {
            return new WebInfo(in);
        }

        @Override
        public WebInfo[] newArray(int size) {
            return new WebInfo[size];
        }
    };
}
