/*
 * Pairs an image guid with its url and writes both to a Parcel and reads them back, so it can
 * travel between Android components.
 */
package com.tellavo.zao.ui.photopicker.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NetImage(
        @SerializedName("guid")
        val guid: String,
        @SerializedName("url")
        val url: String
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written as guid then url, and createFromParcel must read them in this same
        // order.
        parcel.writeString(guid)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetImage> {
        override fun createFromParcel(parcel: Parcel): NetImage {
            // Each !! throws if the parcel gives back null, because both fields are non-null.
            return NetImage(
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NetImage?> {
            return arrayOfNulls(size)
        }
    }

}
