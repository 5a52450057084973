/*
 * Carries a video clip, ids, a content Uri, preview size and a list of face rectangles between
 * Android components as a Parcelable. writeToParcel lays out the fields in a fixed order, and
 * Creator reads them back in the same order, so the two must change together.
 */
package com.tellavo.zao.myyh.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.tellavo.zao.models.VideoClip

data class MyyhLaunchParams(
    val clipInfo: VideoClip,
    val guid: String,
    val url: String?,
    val uri: Uri,
    val previewWidth: Int,
    val previewHeight: Int,
    val faceRectList: List<ExtractFaceInfo>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyyhLaunchParams> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeParcelable(clipInfo, flags)
            writeString(guid)
            writeString(url)
            writeParcelable(uri, flags)
            writeInt(previewWidth)
            writeInt(previewHeight)

            // The count goes first so that createFromParcel knows how many ExtractFaceInfo entries
            // to read. Each entry is written inline by its own writeToParcel with flags 0.
            writeInt(faceRectList.size)
            faceRectList.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<MyyhLaunchParams> {
        override fun createFromParcel(parcel: Parcel): MyyhLaunchParams =
            MyyhLaunchParams(
                parcel.readParcelable(MyyhLaunchParams::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readParcelable(MyyhLaunchParams::class.java.classLoader)!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt().let {int ->
                    ArrayList<ExtractFaceInfo>(int).apply {
                        // Reads exactly as many entries as the count; a count of 0 gives an empty
                        // list.
                        for (i in 0 until int) {
                            add(ExtractFaceInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                })

        override fun newArray(size: Int): Array<MyyhLaunchParams?> = arrayOfNulls(size)
    }
}
