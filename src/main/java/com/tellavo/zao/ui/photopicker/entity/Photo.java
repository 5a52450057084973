/*
 * Holds one media entry plus its picker selection state and passes it between components as a
 * Parcelable. The parcel carries only id, path, bucketName, title, the camera flag, mimeType,
 * dateTaken, width, height and duration, and they are written and read in the same order. The
 * static checks classify mime strings by exact match, and equality rests on the path alone.
 */
package com.tellavo.zao.ui.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable media entry: path, bucket, mime type, size and duration.
 */
public class Photo implements Parcelable {

    public long id;
    public String bucketName;
    public String path;
    public String title;
    public String mimeType;
    public long dateTaken;
    public int width;
    public int height;
    public long duration;
    public long size;
    public String thumbnailPath;
    private boolean withinSizeLimit;

    /**
     * Selection state, cleared together by resetSelection; none of these three fields is written
     * to the parcel.
     */
    public int selectedIndex;
    public boolean checked;
    public boolean locked;

    private int position = -1;
    private int viewType = 0;
    private boolean camera;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other or later fields come back shifted. Fields left out of the parcel, such
     * as size, thumbnailPath and the selection state, keep their defaults.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        path = in.readString();
        bucketName = in.readString();
        title = in.readString();
        // The camera flag travels as one byte, and any non-zero byte reads back as true.
        camera = in.readByte() != 0;
        mimeType = in.readString();
        dateTaken = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    public Photo(String path) {
        this.path = path;
    }

    public void setWithinSizeLimit(boolean withinSizeLimit) {
        this.withinSizeLimit = withinSizeLimit;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void resetSelection() {
        selectedIndex = 0;
        checked = false;
        locked = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Photo)) return false;

        // Two photos are equal when their paths match, including when both paths are null,
        // whatever their id or mime type.
        Photo other = (Photo) obj;
        return TextUtils.equals(path, other.path);
    }

    /**
     * Matching is exact and case-sensitive, so "image/JPEG" or a null mime type yields false.
     */
    public static boolean isImage(String mimeType) {
        return TextUtils.equals(mimeType, "image/jpg")
                || TextUtils.equals(mimeType, "image/jpeg")
                || TextUtils.equals(mimeType, "image/png")
                || TextUtils.equals(mimeType, "image/gif")
                || TextUtils.equals(mimeType, "image/webp")
                || TextUtils.equals(mimeType, "image/heif")
                || TextUtils.equals(mimeType, "image/heic");
    }

    /**
     * Only "video/mp4" counts as video, so other video containers return false.
     */
    public static boolean isVideo(String mimeType) {
        return TextUtils.equals(mimeType, "video/mp4");
    }

    public static boolean isGif(String mimeType) {
        return TextUtils.equals(mimeType, "image/gif");
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(bucketName);
        dest.writeString(title);
        // Written as 1 or 0 to match the byte read in the parcel constructor.
        dest.writeByte((byte) (camera ? 1 : 0));
        dest.writeString(mimeType);
        dest.writeLong(dateTaken);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }
}
