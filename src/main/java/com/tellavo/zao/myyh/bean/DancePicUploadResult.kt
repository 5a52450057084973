/*
 * Carries an uploaded dance picture's guid, thumbnail url, optional feature url and optional body
 * rectangle, mapped from JSON by Gson and flattened into a Parcel field by field. The parcel
 * constructor must read values in exactly the order writeToParcel writes them, or every later
 * field shifts.
 */
package com.tellavo.zao.myyh.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DancePicUploadResult(
    @SerializedName("guid")
    val guid: String,
    @SerializedName("url")
    val thumbnail: String,
    @SerializedName("feature_url")
    val featureUrl: String?,
    @SerializedName("body_rect")
    val bodyRect: List<Int>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            mutableListOf<Int>().also { list ->
                repeat(parcel.readInt()) {
                    list.add(parcel.readInt())
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(thumbnail)
        parcel.writeString(featureUrl)
        bodyRect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                parcel.writeInt(i)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DancePicUploadResult> {
        override fun createFromParcel(parcel: Parcel): DancePicUploadResult {
            return DancePicUploadResult(parcel)
        }

        override fun newArray(size: Int): Array<DancePicUploadResult?> {
            return arrayOfNulls(size)
        }
    }
}
