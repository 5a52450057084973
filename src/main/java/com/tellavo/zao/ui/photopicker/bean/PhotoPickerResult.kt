/*
 * Returns a picked photo as an optional Uri, optional url, required guid and optional RectF, and
 * it is written to and read from a Parcel field by field in a fixed order.
 */
package com.tellavo.zao.ui.photopicker.bean

import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 照片选择后返回
 */
data class PhotoPickerResult(
        val uri: Uri?,
        val url: String?,
        val guid: String,
        val rect: RectF?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here (uri, url, guid, rect) must match the reads in createFromParcel, or
        // values land in the wrong fields.
        parcel.writeParcelable(uri, flags)
        parcel.writeString(url)
        parcel.writeString(guid)
        parcel.writeParcelable(rect, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoPickerResult> {
        override fun createFromParcel(parcel: Parcel): PhotoPickerResult {
            // Nested Parcelables are read with this class's loader. Only guid is forced with !!,
            // so a null there throws while the others may be null.
            return PhotoPickerResult(
                    parcel.readParcelable(PhotoPickerResult::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readParcelable(PhotoPickerResult::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<PhotoPickerResult?> {
            return arrayOfNulls(size)
        }
    }
}
