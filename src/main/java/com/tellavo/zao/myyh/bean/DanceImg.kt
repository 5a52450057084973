/*
 * Holds an image's guid and url, read from JSON by Gson through the serialized names and passed
 * between Android components as a Parcelable that writes both strings in order.
 */
package com.tellavo.zao.myyh.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DanceImg(
    @SerializedName("guid")
    val guid: String,
    @SerializedName("url")
    val url: String
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a null string becomes empty instead of
     * failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DanceImg> {
        override fun createFromParcel(parcel: Parcel): DanceImg {
            return DanceImg(parcel)
        }

        override fun newArray(size: Int): Array<DanceImg?> {
            return arrayOfNulls(size)
        }
    }
}
