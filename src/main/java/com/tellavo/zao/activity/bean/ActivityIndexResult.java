/*
 * Model for the activity index response. Gson fills viewType and webInfo from the view_type and
 * web_info keys, and the Parcelable methods let the object pass between Android components.
 */
package com.tellavo.zao.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

/**
 * 活动首页返回结果
 */
public class ActivityIndexResult implements Parcelable, IModel {

    @SerializedName("view_type")
    public String viewType;

    @SerializedName("web_info")
    public WebInfo webInfo;

    public ActivityIndexResult() { }

    /**
     * Reads must follow the order used in writeToParcel, viewType then webInfo; swapping either
     * side would misread the parcel.
     */
    protected ActivityIndexResult(Parcel in) {
        viewType = in.readString();
        // The WebInfo class loader is passed so the nested Parcelable can be rebuilt.
        webInfo = in.readParcelable(WebInfo.class.getClassLoader());
    }

    public static final Creator<ActivityIndexResult> CREATOR = new Creator<ActivityIndexResult>() {
        @Override
        public ActivityIndexResult createFromParcel(Parcel in) {
            return new ActivityIndexResult(in);
        }

        @Override
        public ActivityIndexResult[] newArray(int size) {
            return new ActivityIndexResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(viewType);
        dest.writeParcelable(webInfo, flags);
    }
}
