/*
 * Carries one detected face (its index, its rectangle and the path of its thumbnail) through a
 * Parcel, writing and reading the rectangle inline with FaceRect's own parcel methods.
 */
package com.tellavo.zao.myyh.bean

import android.os.Parcel
import android.os.Parcelable

data class ExtractFaceInfo (val faceIndex: Int, val faceRect: FaceRect, val faceThumbnailPath: String)
    : Parcelable {

    companion object CREATOR : Parcelable.Creator<ExtractFaceInfo> {
        override fun createFromParcel(parcel: Parcel): ExtractFaceInfo {
            return ExtractFaceInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExtractFaceInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the exact order that writeToParcel writes them, and the non-null
     * assertion throws if the thumbnail path was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        FaceRect.createFromParcel(parcel),
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(faceIndex)
        faceRect.writeToParcel(parcel, 0)
        parcel.writeString(faceThumbnailPath)
    }


}
