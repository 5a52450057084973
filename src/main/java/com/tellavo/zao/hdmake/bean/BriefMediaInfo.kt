package com.tellavo.zao.hdmake.bean

import android.os.Parcel
import android.os.Parcelable
import com.tellavo.zao.util.LazyFlagHolder

data class BriefMediaInfo(
    val fast_h264: String?,
    val fast_h264A: String?,
    val fast_h265: String?,
    val url: String?,
    val cover: String?,
    val videoId: String
) : Parcelable {
    /**
     * Prefers the H.265 source when the flag is on, then H.264A, then H.264, then the plain url.
     */
    fun pickPlayUrl(): String? {
        // Empty strings count as missing; the url is the last fallback.
        return when {
            // Because of &&, the flag is read only when an H.265 source exists.
            !fast_h265.isNullOrEmpty() && LazyFlagHolder.getFlag() -> fast_h265
            !fast_h264A.isNullOrEmpty() -> fast_h264A
            !fast_h264.isNullOrEmpty() -> fast_h264
            else -> url
        }
    }

    /**
     * The write order is the parcel format. createFromParcel must read the fields in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
        val CREATOR = object : Parcelable.Creator<BriefMediaInfo> {
            override fun createFromParcel(parcel: Parcel): BriefMediaInfo {
                // The videoId field is non-null, which is why it is read back with !!.
                return BriefMediaInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<BriefMediaInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Copies only the playback fields. The status and mode fields are not carried over.
         */
        fun fromCheckResult(result: HDCheckResult) = BriefMediaInfo(
            fast_h264 = result.fast_h264,
            fast_h264A = result.fast_h264A,
            fast_h265 = result.fast_h265,
            url = result.url,
            cover = result.cover,
            videoId = result.videoId
        )
    }
}
