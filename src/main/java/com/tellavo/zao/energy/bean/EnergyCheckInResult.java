/*
 * Holds the energy part of a check-in response, filled by Gson through the SerializedName keys and
 * passed between Android components as a Parcelable. The outer result wraps one Energy, which
 * holds an icon, a show time and an EnergyChange; the change holds three DisplayText values, each
 * a text plus a color string. Each class writes its fields in a fixed order in writeToParcel, and
 * its protected Parcel constructor reads them back in that same order. Nested objects go through
 * writeParcelable and readParcelable with the inner class's class loader, and readParcelable
 * rebuilds them through each class's CREATOR.
 */
package com.tellavo.zao.energy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EnergyCheckInResult implements Parcelable {

    @SerializedName("energy")
    public Energy energy;

    public EnergyCheckInResult() {
    }

    protected EnergyCheckInResult(Parcel in) {
        // Reads the single value writeToParcel writes; a null energy is written as a null marker
        // and comes back as null.
        this.energy = in.readParcelable(Energy.class.getClassLoader());
    }

    /**
     * Creator the Parcel machinery uses to rebuild the outer result; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<EnergyCheckInResult> CREATOR = new Creator<EnergyCheckInResult>() {
        @Override
        public EnergyCheckInResult createFromParcel(Parcel source) {
            return new EnergyCheckInResult(source);
        }

        @Override
        public EnergyCheckInResult[] newArray(int size) {
            return new EnergyCheckInResult[size];
        }
    };


    public static class Energy implements Parcelable {
        @SerializedName("icon")
        public String icon;
        @SerializedName("show_time")
        public int showTime;
        @SerializedName("change")
        public EnergyChange change;

        public Energy() {
        }

        /**
         * Read order must match writeToParcel exactly (icon, showTime, then change); reading in
         * another order would shift every later value.
         */
        protected Energy(Parcel in) {
            this.icon = in.readString();
            this.showTime = in.readInt();
            // The class loader of EnergyChange is passed so readParcelable can find its CREATOR; a
            // change written as null is read back as null.
            this.change = in.readParcelable(EnergyChange.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
            dest.writeInt(this.showTime);
            // The incoming flags are passed on, so the nested change is written under the same
            // write flags as its parent.
            dest.writeParcelable(this.change, flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors are carried in the parcel.
            return 0;
        }

        public static final Creator<Energy> CREATOR = new Creator<Energy>() {
            @Override
            public Energy createFromParcel(Parcel source) {
                return new Energy(source);
            }

            @Override
            public Energy[] newArray(int size) {
                return new Energy[size];
            }
        };
    }

    public static class EnergyChange implements Parcelable {
        @SerializedName("amount")
        public DisplayText amount;
        @SerializedName("event")
        public DisplayText event;
        @SerializedName("detail")
        public DisplayText detail;

        public EnergyChange() {
        }

        /**
         * The three texts are read in the order amount, event, detail, as writeToParcel writes
         * them; any of them may come back null.
         */
        protected EnergyChange(Parcel in) {
            this.amount = in.readParcelable(DisplayText.class.getClassLoader());
            this.event = in.readParcelable(DisplayText.class.getClassLoader());
            this.detail = in.readParcelable(DisplayText.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.amount, flags);
            dest.writeParcelable(this.event, flags);
            dest.writeParcelable(this.detail, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EnergyChange> CREATOR = new Creator<EnergyChange>() {
            @Override
            public EnergyChange createFromParcel(Parcel source) {
                return new EnergyChange(source);
            }

            @Override
            public EnergyChange[] newArray(int size) {
                return new EnergyChange[size];
            }
        };
    }

    /**
     * A text with its color kept as a raw string; nothing here parses or checks the color value.
     */
    public static class DisplayText implements Parcelable {
        @SerializedName("text")
        public String text;
        //文本颜色
        @SerializedName("color")
        public String color;

        public DisplayText() {
        }

        /**
         * Reads text then color, matching writeToParcel; a string written as null is read back as
         * null.
         */
        protected DisplayText(Parcel in) {
            this.text = in.readString();
            this.color = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DisplayText> CREATOR = new Creator<DisplayText>() {
            @Override
            public DisplayText createFromParcel(Parcel source) {
                return new DisplayText(source);
            }

            @Override
            public DisplayText[] newArray(int size) {
                return new DisplayText[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only state written for the outer result; the Parcel constructor reads exactly this
        // one value.
        dest.writeParcelable(this.energy, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
