/*
 * Holds a face's box in integer pixels, filled by Gson from the JSON keys x, y, w and h, and
 * converts it either to a RectF or to a Parcel of four ints.
 */
package com.tellavo.zao.myyh.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 脸部所占用范围.
 *
 * @param left 左边界X坐标
 * @param top 顶部Y坐标
 * @param width 脸部图片宽度.
 * @param height 脸部图片高度.
 */
data class FaceRect (
    @SerializedName("x") val left: Int, @SerializedName("y") val top: Int,
    @SerializedName("w") val width: Int, @SerializedName("h") val height: Int
) : Parcelable{

    /**
     * Right is left plus width and bottom is top plus height, so x=10 with w=30 gives a right edge
     * of 40.
     */
    fun getRectF(): RectF = RectF(left.toFloat(), top.toFloat(),
        (left + width).toFloat(), (top + height).toFloat())

    companion object CREATOR : Parcelable.Creator<FaceRect> {
        override fun createFromParcel(parcel: Parcel): FaceRect {
            return FaceRect(parcel)
        }

        override fun newArray(size: Int): Array<FaceRect?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the four ints in the same order that writeToParcel writes them, and changing either
     * order would swap the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(left)
        parcel.writeInt(top)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }
}
