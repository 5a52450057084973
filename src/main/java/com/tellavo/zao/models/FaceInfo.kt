/*
 * Holds one face record parsed by Gson from JSON and passed between Android components as a
 * Parcelable. Only frameIds, thumbnail, id and name travel through a Parcel. featureId, verifyVal,
 * featureUrl and userid come back at their defaults, and featureMedia, marked @Transient, is also
 * skipped by Gson.
 */
package com.tellavo.zao.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.tellavo.zao.models.db.FeatureMedia
import com.google.gson.annotations.SerializedName

class FaceInfo() : Parcelable, IModel {
    @SerializedName("id")
    var id: String = ""
    @SerializedName("featureid")
    var featureId: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("verify")
    var verifyVal: Int = 0 //0表示未认证，1表示认证
    @SerializedName("feature_url")
    var featureUrl: String? = null
    @SerializedName("userid")
    var userid: String? = null
    @Transient
     var featureMedia: FeatureMedia? = null//有值证明更换过脸了
    @SerializedName("frames_id")
     var frameIds: List<String> = ArrayList()
    @SerializedName("thumbnail")
     var thumbnail: String = ""

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every field.
     */
    constructor(parcel: Parcel) : this() {
        frameIds = ArrayList()
        parcel.readStringList(frameIds)
        thumbnail = parcel.readString()
        id = parcel.readString()
        name = parcel.readString()
    }

    fun isVerify(): Boolean = verifyVal == 1

    /**
     * A null or empty featureUrl gives false.
     */
    fun isJoinFace(): Boolean = !TextUtils.isEmpty(featureUrl)

    fun hasChangeFace(): Boolean = featureMedia != null

    /**
     * Null whenever featureMedia is null, so it agrees with hasChangeFace.
     */
    fun getChangeImage(): String? {
        return featureMedia?.imagePath
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(frameIds)
        parcel.writeString(thumbnail)
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceInfo> {
        override fun createFromParcel(parcel: Parcel): FaceInfo {
            return FaceInfo(parcel)
        }

        override fun newArray(size: Int): Array<FaceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
