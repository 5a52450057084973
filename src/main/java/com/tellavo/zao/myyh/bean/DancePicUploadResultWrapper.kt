/*
 * Pairs a detection width and height with an upload result. Parceling writes the two ints first
 * and then calls the nested result's own writeToParcel, so the constructor reads both ints before
 * handing the same parcel to DancePicUploadResult's creator, which continues from that position.
 */
package com.tellavo.zao.myyh.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DancePicUploadResultWrapper(
    @SerializedName("width")
    val detectWidth: Int,
    @SerializedName("height")
    val detectHeight: Int,
    @SerializedName("result")
    val result: DancePicUploadResult
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        DancePicUploadResult.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(detectWidth)
        parcel.writeInt(detectHeight)
        // The nested result is written with no type marker, so reading must call the matching
        // creator directly.
        result.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DancePicUploadResultWrapper> {
        override fun createFromParcel(parcel: Parcel): DancePicUploadResultWrapper {
            return DancePicUploadResultWrapper(parcel)
        }

        override fun newArray(size: Int): Array<DancePicUploadResultWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
