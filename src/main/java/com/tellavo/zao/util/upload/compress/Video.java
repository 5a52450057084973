/*
 * Parcelable description of a source video together with edit settings such as crop, trim,
 * rotation, reversal, mirroring, mute and music mix volumes. The Parcel constructor and
 * writeToParcel move the same eighteen fields in the same order. Any added field must be inserted
 * at matching positions in both, or every later read shifts. Equality depends on filePath alone.
 */
package com.tellavo.zao.util.upload.compress;

import android.os.Parcel;
import android.os.Parcelable;

import com.mm.util.StringUtils2;

public class Video implements Parcelable {
    /**
     * 源视频路径
     */
    public String filePath;

    public int bitrate;

    private int cropX;

    private int cropY;

    /**
     * 视频长度，单位ms
     */
    public long durationMs;

    /**
     * 内部file 路径
     */
    public String cachePath;

    public int height;

    /**
     * 倒序
     */
    public boolean reversed = false;

    /**
     * 镜像
     */
    public boolean mirrored = false;
    public MusicContent music;
    /**
     * Both volumes start at 50 for a newly built instance and are overwritten when the instance is
     * read from a Parcel.
     */
    public int originalVolume = 50;
    public int musicVolume = 50;

    /**
     * 旋转角度
     */
    public int rotation;
    public boolean muted = false;

    /**
     * 裁剪模式
     */
    public int cropMode = 0;

    public int width;
    /**
     * 裁剪开始的位置
     */
    public long trimStart = 0;

    /**
     * Left at 0 by the no-argument constructor and set to -1 by the path constructor; it has no
     * getter or setter and only travels through the Parcel.
     */
    private int sourceIndex;


    protected Video(Parcel in) {
        sourceIndex = in.readInt();
        cachePath = in.readString();
        bitrate = in.readInt();
        cropX = in.readInt();
        cropY = in.readInt();
        width = in.readInt();
        height = in.readInt();
        durationMs = in.readLong();
        filePath = in.readString();
        // Booleans are carried as a single byte, written as 1 or 0 and read back as true for any
        // nonzero value.
        reversed = in.readByte()!=0;
        mirrored = in.readByte()!=0;
        // Uses MusicContent's class loader so the nested Parcelable can be recreated.
        music = in.readParcelable(MusicContent.class.getClassLoader());
        originalVolume = in.readInt();
        musicVolume = in.readInt();
        rotation = in.readInt();
        muted = in.readByte()!=0;
        cropMode = in.readInt();
        trimStart = in.readLong();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public int getCropX() {
        return cropX;
    }

    /**
     * Stores the crop X value despite the parameter name; setCropY likewise stores crop Y.
     */
    public void setCropX(int width) {
        this.cropX = width;
    }

    public int getCropY() {
        return cropY;
    }

    public void setCropY(int height) {
        this.cropY = height;
    }

    public int getVideoWidth() {
        return width;
    }

    public void setVideoWidth(int width) {
        this.width = width;
    }

    public int getVideoHeight() {
        return height;
    }

    public void setVideoHeight(int height) {
        this.height = height;
    }


    public Video() {
    }

    public Video(String filePath) {
        this.sourceIndex = -1;
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceIndex);
        dest.writeString(cachePath);
        dest.writeInt(bitrate);
        dest.writeInt(cropX);
        dest.writeInt(cropY);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(durationMs);
        dest.writeString(filePath);
        dest.writeByte((byte)(reversed?1:0));
        dest.writeByte((byte)(mirrored?1:0));
        dest.writeParcelable(music,flags);
        dest.writeInt(originalVolume);
        dest.writeInt(musicVolume);
        dest.writeInt(rotation);
        dest.writeByte((byte)(muted?1:0));
        dest.writeInt(cropMode);
        dest.writeLong(trimStart);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Video) {
            Video video = ((Video) obj);
            // Two videos match only when StringUtils2.isNotEmpty accepts this path and it equals
            // the other video's path; other fields are ignored.
            return StringUtils2.isNotEmpty(filePath) && filePath.equals(video.filePath);
        }
        return false;
    }
}
