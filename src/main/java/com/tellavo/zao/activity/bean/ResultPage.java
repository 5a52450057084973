/*
 * Parcelable look of a campaign result page. Gson parses it from the JSON keys named in
 * SerializedName, and it is carried nested inside ActivityCheckResult's parcel.
 */
package com.tellavo.zao.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How a campaign's result page looks: its title and button (buttonType 1 lets the result be
 * saved).
 */
public class ResultPage implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("button_text")
    public String buttonText;
    @SerializedName("button_type")
    public int buttonType;

    public ResultPage() {
    }

    /**
     * Reads title, buttonText and then buttonType, the same order writeToParcel uses. The two
     * methods must change together.
     */
    protected ResultPage(Parcel in) {
        title = in.readString();
        buttonText = in.readString();
        buttonType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(buttonText);
        dest.writeInt(buttonType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild a ResultPage from a parcel.
     */
    public static final Creator<ResultPage> CREATOR = new Creator<ResultPage>() {
        @Override
        public ResultPage createFromParcel(Parcel in) {
            return new ResultPage(in);
        }

        @Override
        public ResultPage[] newArray(int size) {
            return new ResultPage[size];
        }
    };
}
