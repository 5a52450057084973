/*
 * An empty Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing, so
 * unparceling yields a fresh empty instance. Any field added must be written and read in the same
 * order in both.
 */
package com.tellavo.zao.util.upload.compress;

import android.os.Parcel;
import android.os.Parcelable;

/** Background music attached to a {@link Video}; carried through parcels only. */
public class MusicContent implements Parcelable {

    public MusicContent() {
    }

    protected MusicContent(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicContent> CREATOR = new Creator<MusicContent>() {
        @Override
        public MusicContent createFromParcel(Parcel in) {
            return new MusicContent(in);
        }

        @Override
        public MusicContent[] newArray(int size) {
            return new MusicContent[size];
        }
    };
}
