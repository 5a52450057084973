package com.tellavo.zao.verify.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can be put in an Intent or Bundle.
 */
@Parcelize
data class VerifyInfo(
    @SerializedName("verify_token")
    var verifyToken: String,
    @SerializedName("biz_id")
    var bizId: String
) : Parcelable
