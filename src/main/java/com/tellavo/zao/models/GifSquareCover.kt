/*
 * Holds a cover and a pre-cover string from JSON and parcels them as a pair. writeToParcel writes
 * cover then preCover, and Creator reads them back in that order because Kotlin evaluates
 * constructor arguments left to right. The companion's @JvmField CREATOR exposes the static field
 * Android looks up when unparcelling.
 */
package com.tellavo.zao.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class GifSquareCover (
    @SerializedName("cover") var cover: String?,
    @SerializedName("pre_cover") var preCover: String?
) :Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(preCover)
    }

    class Creator : Parcelable.Creator<GifSquareCover> {
        override fun createFromParcel(parcel: Parcel): GifSquareCover = GifSquareCover(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<GifSquareCover?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifSquareCover> = Creator()
    }
}
