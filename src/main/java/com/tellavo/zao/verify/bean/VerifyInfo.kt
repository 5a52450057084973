/*
 * Holds the verify token and business id from getVerifyToken, and can be passed between Android
 * components as a Parcelable.
 */
package com.tellavo.zao.verify.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyInfo(
    @SerializedName("verify_token")
    var verifyToken: String,
    @SerializedName("biz_id")
    var bizId: String
) : Parcelable {

    /**
     * The fields are written in this order, and createFromParcel must read them in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(verifyToken)
        dest.writeString(bizId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VerifyInfo> {
        /**
         * A null string read from the parcel becomes empty rather than failing.
         */
        override fun createFromParcel(source: Parcel): VerifyInfo =
            VerifyInfo(source.readString() ?: "", source.readString() ?: "")

        override fun newArray(size: Int): Array<VerifyInfo?> = arrayOfNulls(size)
    }
}
