package com.tellavo.zao.models.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tellavo.zao.models.FaceInfo;
import com.tellavo.zao.video.bean.CopyRightInfo;

import java.util.List;

/** One picture of an album template: its image, the faces on it, and (once made) the result image. */
public class PicClip implements Parcelable {
    @SerializedName("picid")
    public String picId;
    @SerializedName("url")
    public String url;
    @SerializedName("cover")
    public String cover;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("text")
    public String text;
    @SerializedName("faces")
    public List<FaceInfo> faces;
    @SerializedName("copyright")
    public CopyRightInfo copyRightInfo;
    /** The made picture's url, set by the album screen after a make finishes. */
    public String makeResultUrl;

    public PicClip() {
    }

    /**
     * Reads in the same order as writeToParcel. faces comes back through FaceInfo.CREATOR, so a
     * null list written by writeTypedList reads back as null, not as an empty list.
     */
    protected PicClip(Parcel in) {
        picId = in.readString();
        url = in.readString();
        cover = in.readString();
        width = in.readInt();
        height = in.readInt();
        text = in.readString();
        faces = in.createTypedArrayList(FaceInfo.CREATOR);
        copyRightInfo = in.readParcelable(CopyRightInfo.class.getClassLoader());
        makeResultUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(text);
        dest.writeTypedList(faces);
        dest.writeParcelable(copyRightInfo, flags);
        dest.writeString(makeResultUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PicClip> CREATOR = new Creator<PicClip>() {
        @Override
        public PicClip createFromParcel(Parcel in) {
            return new PicClip(in);
        }

        @Override
        public PicClip[] newArray(int size) {
            return new PicClip[size];
        }
    };
}
