/*
 * Gson model of a title and link, also Parcelable so it can travel in an Intent or Bundle; the
 * parcel holds the two strings in a fixed order.
 */
package com.tellavo.zao.video.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Copyright notice of a clip or album: a title and a link.
 */
class CopyRightInfo() : Parcelable {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("url")
    var url: String? = null

    /**
     * Fields are read back in the same order writeToParcel writes them, title then url. Changing
     * one order without the other would swap the two values.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
    }

    /**
     * No file descriptors are written, so the flag is 0.
     */
    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR because Android looks up a static CREATOR field to rebuild
     * Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<CopyRightInfo> {
        override fun createFromParcel(parcel: Parcel): CopyRightInfo = CopyRightInfo(parcel)
        override fun newArray(size: Int): Array<CopyRightInfo?> = arrayOfNulls(size)
    }
}
