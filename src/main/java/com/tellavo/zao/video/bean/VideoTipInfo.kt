/*
 * Gson model of the tip row, also Parcelable so it can be passed in an Intent or Bundle. The
 * parcel holds three strings, then the threshold, then the enable flag as an int.
 */
package com.tellavo.zao.video.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Tip row that a clip list inserts once enough clips are shown (server field "tips").
 */
class VideoTipInfo() : Parcelable {
    @SerializedName("text")
    var text: String? = null
    @SerializedName("tip_text")
    var tipText: String? = null
    @SerializedName("bg_color")
    var bgColor: String? = null
    /**
     * The threshold defaults to 0 when the JSON omits it.
     */
    @SerializedName("threshold")
    var thresholdCount: Int = 0
    @SerializedName("enable")
    var isEnabled: Boolean = false

    /**
     * threshold() returns the same value as the thresholdCount property.
     */
    fun threshold(): Int = thresholdCount

    /**
     * Reads in exactly the order writeToParcel writes: text, tipText, bgColor, threshold, enable
     * flag. Any change to one order must be made in the other too.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        tipText = parcel.readString()
        bgColor = parcel.readString()
        thresholdCount = parcel.readInt()
        // The flag travels as an int, and only 1 reads back as true. For example, true is written
        // as 1 and read as true, while false is written as 0 and read as false.
        isEnabled = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(tipText)
        parcel.writeString(bgColor)
        parcel.writeInt(thresholdCount)
        parcel.writeInt(if (isEnabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoTipInfo> {
        override fun createFromParcel(parcel: Parcel): VideoTipInfo = VideoTipInfo(parcel)
        override fun newArray(size: Int): Array<VideoTipInfo?> = arrayOfNulls(size)
    }
}
