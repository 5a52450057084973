/*
 * Carries one reply of the album-make status check. Gson fills it from the four annotated keys,
 * and it passes between components as a Parcel. status stays a String, so it must be compared with
 * "1", "2" or "3" as text, not as numbers.
 */
package com.tellavo.zao.models.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * State of an album (picture) make: status "1" making, "2" done, "3" failed; when done, url is
 * the result and videoid its id; mode 1 is a video result.
 */
public class AlbumMakeCheckRes implements Parcelable {

    @SerializedName("status")
    private String status;
    @SerializedName("url")
    private String url;
    @SerializedName("videoid")
    private String videoid;
    @SerializedName("mode")
    private int mode;

    public AlbumMakeCheckRes() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: status, url and videoid as strings,
     * then mode as an int. Changing one side without the other shifts every later field.
     */
    protected AlbumMakeCheckRes(Parcel in) {
        status = in.readString();
        url = in.readString();
        videoid = in.readString();
        mode = in.readInt();
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoid() {
        return videoid;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Prints all four fields with the strings quoted; a null field shows as null.
     */
    @Override
    public String toString() {
        return "AlbumMakeCheckRes{status='" + status + "', url='" + url + "', videoid='" + videoid
                + "', mode=" + mode + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(url);
        dest.writeString(videoid);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumMakeCheckRes> CREATOR = new Creator<AlbumMakeCheckRes>() {
        @Override
        public AlbumMakeCheckRes createFromParcel(Parcel in) {
            return new AlbumMakeCheckRes(in);
        }

        @Override
        public AlbumMakeCheckRes[] newArray(int size) {
            return new AlbumMakeCheckRes[size];
        }
    };
}
