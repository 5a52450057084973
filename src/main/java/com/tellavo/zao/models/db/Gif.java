/*
 * Carries eleven values of a GIF, eight strings and three ints, between JSON and Android's Parcel
 * format. Gson fills the public fields from the keys named in each @SerializedName. writeToParcel
 * and the Parcel constructor, which is reached through CREATOR, copy the same fields in one fixed
 * order so an instance can be passed as a Parcelable.
 */
package com.tellavo.zao.models.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A made GIF (expression) as the server lists it, also the JSON payload of a GIF chat message.
 * Passed between screens as a Parcelable.
 */
public class Gif implements Parcelable {

    /**
     * Gson matches JSON keys to the annotation values, not to the field names, so renaming a field
     * is harmless but changing a key string changes what is parsed.
     */
    @SerializedName("videoid")
    public String videoId;
    @SerializedName("url")
    public String url;
    @SerializedName("cover")
    public String cover;
    @SerializedName("pre_cover")
    public String preCover;
    @SerializedName("clipid")
    public String clipId;
    @SerializedName("taskid")
    public String taskId;
    @SerializedName("packageid")
    public String packageId;
    @SerializedName("title")
    public String title;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("mode")
    public int mode;

    public Gif() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: eight strings, then width, height and
     * mode. A field added to one method but not the other shifts every later value.
     */
    protected Gif(Parcel in) {
        videoId = in.readString();
        url = in.readString();
        cover = in.readString();
        preCover = in.readString();
        clipId = in.readString();
        taskId = in.readString();
        packageId = in.readString();
        title = in.readString();
        width = in.readInt();
        height = in.readInt();
        mode = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeString(preCover);
        dest.writeString(clipId);
        dest.writeString(taskId);
        dest.writeString(packageId);
        dest.writeString(title);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(mode);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild Gif objects from a Parcel. newArray
     * only allocates the array and leaves its elements null.
     */
    public static final Creator<Gif> CREATOR = new Creator<Gif>() {
        @Override
        public Gif createFromParcel(Parcel in) {
            return new Gif(in);
        }

        @Override
        public Gif[] newArray(int size) {
            return new Gif[size];
        }
    };
}
