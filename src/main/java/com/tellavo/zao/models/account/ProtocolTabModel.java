/*
 * Holds one tab of the protocol screen. Gson fills title and url from JSON, and the Parcelable
 * methods flatten the tab so a list of tabs can travel in a Bundle or Intent. The agree flag is
 * kept on the client and changed through setAgree.
 */
package com.tellavo.zao.models.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of the user protocol screen: its title, page url and whether the user agreed to it.
 */
public class ProtocolTabModel implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    private boolean agree;

    public ProtocolTabModel() {
    }

    /**
     * Reads in the exact order writeToParcel writes: title, url, then agree as one byte, where any
     * nonzero byte means true.
     */
    protected ProtocolTabModel(Parcel in) {
        title = in.readString();
        url = in.readString();
        agree = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeByte((byte) (agree ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProtocolTabModel> CREATOR = new Creator<ProtocolTabModel>() {
        @Override
        public ProtocolTabModel createFromParcel(Parcel in) {
            return new ProtocolTabModel(in);
        }

        @Override
        public ProtocolTabModel[] newArray(int size) {
            return new ProtocolTabModel[size];
        }
    };
}
