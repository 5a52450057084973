/*
 * Label parsed from JSON by Gson and passed between Android components as a Parcelable. Its int
 * type decides both whether it is highlighted and which colour resource its text uses.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.R;
import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable {
    @SerializedName("labelid")
    public String labelid;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;

    /**
     * Reads labelid, name, then type, the same order writeToParcel writes them. Changing one side
     * without the other would put values into the wrong fields.
     */
    protected Label(Parcel in) {
        labelid = in.readString();
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(labelid);
        parcel.writeString(name);
        parcel.writeInt(type);
    }

    /**
     * True only for type 1. Type 2 has its own colour in getTextColor but is not highlighted here.
     */
    public boolean shouldHighlight(){
        return type == 1;
    }

    /**
     * Returns a colour resource id, not a colour value. Type 2 gives label_color_highlight2, type
     * 1 gives label_color_highlight, and any other value, 0 included, gives label_color_normal.
     */
    public int getTextColor(){
        if(type == 2){
            return R.color.label_color_highlight2;
        }else if(type == 1){
            return R.color.label_color_highlight;
        }else {
            return R.color.label_color_normal;
        }
    }
}
