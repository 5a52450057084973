/*
 * Bundles the share options and the details of a made video into a Parcelable. writeToParcel
 * writes the share-way list as a length prefix plus inline entries, then six strings and two ints.
 * Creator reads them in exactly that order, so reordering either side corrupts every later field.
 */
package com.tellavo.zao.myyh.bean

import android.os.Parcel
import android.os.Parcelable
import com.tellavo.zao.models.share.ShareWayModel

data class ShareParams(
    var shareWays: List<ShareWayModel>,
    val clipId: String,
    val videoTitle: String,
    val videoCoverUrl: String,
    val videoUrl: String,
    val videoId: String,
    val taskId: String,
    val makeSelectCount: Int,
    val makeSelectIsAll: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareParams> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(shareWays.size)
            // Each entry is written with flags 0, whatever flags were passed in.
            shareWays.forEach { it.writeToParcel(parcel, 0) }
            writeString(clipId)
            writeString(videoTitle)
            writeString(videoCoverUrl)
            writeString(videoUrl)
            writeString(videoId)
            writeString(taskId)
            writeInt(makeSelectCount)
            // The Boolean is stored as an int, and createFromParcel maps any nonzero value back to
            // true.
            writeInt(if (makeSelectIsAll) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ShareParams> {
        override fun createFromParcel(parcel: Parcel): ShareParams =
            ShareParams(
                parcel.readInt().let { int ->
                    ArrayList<ShareWayModel>(int).apply {
                        // Reads the same number of entries as the count written first, and each
                        // entry reads its own fields from this same parcel.
                        for (i in 0 until int) {
                            add(ShareWayModel.CREATOR.createFromParcel(parcel) as ShareWayModel)
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )

        override fun newArray(size: Int): Array<ShareParams?> = arrayOfNulls(size)
    }
}
