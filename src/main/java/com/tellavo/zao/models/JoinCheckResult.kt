/*
 * Carries a join-check response from JSON: a display code, a validity flag, a source video and a
 * clip. All four fields are parcelled in one fixed order.
 */
package com.tellavo.zao.models

import android.os.Parcel
import android.os.Parcelable
import com.tellavo.zao.models.db.Video
import com.google.gson.annotations.SerializedName

class JoinCheckResult() : Parcelable, IModel {

    @SerializedName("display_code")
    var displayCode: String? = null


    @SerializedName("valid")//1表示有效，0表示无效
    private var valid: Int = 0
    @SerializedName("source")
    var video: Video? = null

    @SerializedName("clip")
    var clip: VideoClip? = null


    /**
     * Needs valid to equal 1 and a non-null video; valid 1 with no source still gives false.
     */
    fun isValid(): Boolean = valid == 1 && video != null


    /**
     * The order matches writeToParcel; the nested Parcelables are read with their own classes'
     * loaders.
     */
    constructor(parcel: Parcel) : this() {
        displayCode = parcel.readString()
        valid = parcel.readInt()
        video = parcel.readParcelable(Video::class.java.classLoader)
        clip = parcel.readParcelable(VideoClip::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayCode)
        parcel.writeInt(valid)
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(clip, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JoinCheckResult> {
        override fun createFromParcel(parcel: Parcel): JoinCheckResult {
            return JoinCheckResult(parcel)
        }

        override fun newArray(size: Int): Array<JoinCheckResult?> {
            return arrayOfNulls(size)
        }
    }


}
