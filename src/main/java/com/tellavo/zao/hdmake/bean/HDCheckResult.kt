/*
 * Holds a check result that Gson fills from JSON through the SerializedName keys and that moves
 * between Android components as a Parcelable. BriefMediaInfo.fromCheckResult copies the three
 * stream strings, url, cover and videoId from it, and leaves out status and mode.
 */
package com.tellavo.zao.hdmake.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HDCheckResult(
    @SerializedName("status")
    val status: Int,
    @SerializedName("mode")
    val mode: Int,

    @SerializedName("fast_h264")
    val fast_h264: String?,
    @SerializedName("fast_h264A")
    val fast_h264A: String?,
    @SerializedName("fast_h265")
    val fast_h265: String?,

    @SerializedName("url")
    val url: String,
    @SerializedName("cover")
    val cover: String,
    @SerializedName("videoid")
    val videoId: String
) : Parcelable {
    /**
     * Fields are written in declaration order, two ints and then six strings. createFromParcel
     * reads them back in that same order, so adding or moving a field needs the same change on
     * both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeInt(mode)
        parcel.writeString(fast_h264)
        parcel.writeString(fast_h264A)
        parcel.writeString(fast_h265)
        parcel.writeString(url)
        parcel.writeString(cover)
        parcel.writeString(videoId)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("SpellCheckingInspection")
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HDCheckResult> {
            override fun createFromParcel(parcel: Parcel): HDCheckResult {
                // url, cover and videoId are non-null, so if any of them is read back as null, the
                // !! throws.
                return HDCheckResult(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<HDCheckResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
