/*
 * Carries a video record's fields, filled by Gson from JSON keys and passed between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Any new field must go
 * into both at the same position. Only cover, status and gotoX have getters.
 */
package com.tellavo.zao.models.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

public class UploadVideoModel implements Parcelable,IModel {

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR, which calls the
     * protected Parcel constructor.
     */
    public static final Creator<UploadVideoModel> CREATOR = new Creator<UploadVideoModel>() {
        @Override
        public UploadVideoModel createFromParcel(Parcel in) {
            return new UploadVideoModel(in);
        }

        @Override
        public UploadVideoModel[] newArray(int size) {
            return new UploadVideoModel[size];
        }
    };
    @SerializedName("cover")
    private String cover;
    @SerializedName("url")
    private String url;
    @SerializedName("status")
    private String status;
    @SerializedName("clipid")
    private String clipid;
    @SerializedName("status_num")
    private int status_num;
    @SerializedName("owner")
    private String owner;
    @SerializedName("time")
    private String time;
    @SerializedName("desc")
    private String desc;
    @SerializedName("title")
    private String title;
    @SerializedName("label")
    private String label;
    @SerializedName("movie_name")
    private String movie_name;
    @SerializedName("pre_labels")
    private boolean pre_labels;
    @SerializedName("used_count")
    private int used_count;
    /**
     * The JSON key goto is a reserved word in Java, so the value is stored under the name gotoX.
     */
    @SerializedName("goto")
    private String gotoX;
    @SerializedName("child_id")
    private String child_id;
    @SerializedName("face_edit_status")
    private int face_edit_status;
    @SerializedName("edit_status")
    private String edit_status;

    /**
     * Reads in write order, which begins clipid, url, cover rather than following the field
     * declarations. A mismatch would shift every later value into the wrong field or type.
     */
    protected UploadVideoModel(Parcel in) {
        clipid = in.readString();
        url = in.readString();
        cover = in.readString();
        status = in.readString();
        status_num = in.readInt();
        owner = in.readString();
        time = in.readString();
        desc = in.readString();
        title = in.readString();
        label = in.readString();
        movie_name = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        pre_labels = in.readByte() != 0;
        used_count = in.readInt();
        gotoX = in.readString();
        child_id = in.readString();
        face_edit_status = in.readInt();
        edit_status = in.readString();
    }

    public String getCover() {
        return cover;
    }

    public String getStatus() {
        return status;
    }

    public String getGotoX() {
        return gotoX;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clipid);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeString(status);
        dest.writeInt(status_num);
        dest.writeString(owner);
        dest.writeString(time);
        dest.writeString(desc);
        dest.writeString(title);
        dest.writeString(label);
        dest.writeString(movie_name);
        dest.writeByte((byte) (pre_labels ? 1 : 0));
        dest.writeInt(used_count);
        dest.writeString(gotoX);
        dest.writeString(child_id);
        dest.writeInt(face_edit_status);
        dest.writeString(edit_status);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
