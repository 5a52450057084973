/*
 * Wraps a share channel type string so it can pass through an Android Parcel, and maps each known
 * type string to a display label and an icon resource. writeToParcel writes the single string and
 * CREATOR reads it back in the same order. If fields are ever added, the write and read sides must
 * change together.
 */
package com.tellavo.zao.models.share

import android.os.Parcel
import android.os.Parcelable
import com.tellavo.zao.R
import kotlin.jvm.JvmField

class ShareWayModel(var type: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TYPE_WECHAT = "weixin"
        const val TYPE_WEIBO = "weibo"
        const val TYPE_WECHAT_FRIEND = "weixin_friend"
        const val TYPE_SYSTEM = "system"
        const val TYPE_SAVE_LOCAL = "save_local"
        const val TYPE_SAVE_GIF = "save_gif"
        const val TYPE_SAVE_VIDEO = "save_video"
        const val TYPE_COPY_LINK = "copy_link"
        const val TYPE_QQ = "qq"
        const val TYPE_QQ_ZONE = "qzone"

        /**
         * Compares shareType against the TYPE_ constants exactly and case-sensitively. Any other
         * value, such as "sms", returns null, so callers must handle a missing label and icon.
         */
        fun getShareWayInfo(shareType: String): ShareWayInfo? {
            return when (shareType) {
                TYPE_WECHAT ->
                    ShareWayInfo("微信", R.mipmap.ic_share_wechat)

                TYPE_WECHAT_FRIEND ->
                    ShareWayInfo("朋友圈", R.mipmap.ic_share_wechat_friend)

                TYPE_SAVE_LOCAL ->
                    ShareWayInfo("保存到手机", R.mipmap.ic_share_save_local)

                TYPE_COPY_LINK ->
                    ShareWayInfo("复制链接", R.mipmap.ic_share_copylink)

                TYPE_SAVE_GIF ->
                    ShareWayInfo("保存为动图", R.mipmap.ic_share_save_gif)

                TYPE_SAVE_VIDEO ->
                    ShareWayInfo("保存为视频", R.mipmap.ic_share_save_video)

                TYPE_QQ_ZONE -> ShareWayInfo("QQ空间", R.mipmap.ic_share_qqzone)

                TYPE_QQ -> ShareWayInfo("QQ", R.mipmap.ic_share_way_qq)

                TYPE_WEIBO -> ShareWayInfo("微博", R.mipmap.ic_share_weibo)

                TYPE_SYSTEM -> ShareWayInfo("更多", R.mipmap.ic_share_system)
                else -> null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ShareWayModel> = object : Parcelable.Creator<ShareWayModel> {
            override fun createFromParcel(parcel: Parcel): ShareWayModel {
                return ShareWayModel(parcel.readString())
            }

            override fun newArray(size: Int): Array<ShareWayModel?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Pairs a display label with a mipmap resource id for the icon.
     */
    class ShareWayInfo(val shareWayName: String, val shareWayResImg: Int)
}
