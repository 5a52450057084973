/*
 * Report option that Gson reads from JSON and that is sent through Android parcels; it holds a
 * type, a display text and a goto string.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportModel implements Parcelable, IModel {
    private int type;
    private String text;
    /**
     * The JSON key is goto, which is a reserved word in Java, so the field is named gotoX and
     * mapped to the key here.
     */
    @SerializedName("goto")
    private String gotoX;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGotoX() {
        return gotoX;
    }

    public void setGotoX(String gotoX) {
        this.gotoX = gotoX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeString(this.gotoX);
    }

    public ReportModel() {
    }

    /**
     * Must read type, text, then gotoX, the exact order writeToParcel writes them, or the values
     * land in the wrong fields.
     */
    protected ReportModel(Parcel in) {
        this.type = in.readInt();
        this.text = in.readString();
        this.gotoX = in.readString();
    }

    public static final Parcelable.Creator<ReportModel> CREATOR = new Parcelable.Creator<ReportModel>() {
        @Override
        public ReportModel createFromParcel(Parcel source) {
            return new ReportModel(source);
        }

        @Override
        public ReportModel[] newArray(int size) {
            return new ReportModel[size];
        }
    };
}
