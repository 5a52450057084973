/*
 * Holds the Gson-mapped share response: two share configs, the allowed share ways, an H5 page, a
 * code object, and lists of users and features. Four flags arrive as Int values and are read
 * through the Boolean helpers below.
 */
package com.tellavo.zao.models.share

import com.tellavo.zao.models.ShareConfig
import com.tellavo.zao.models.im.ShareUserModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter is non-null and has no default, so a Kotlin constructor call needs all twelve
 * values.
 */
class ShareModel(
        @SerializedName("share_info") var shareConfig: ShareConfig,
        @SerializedName("share_way") var shareWays: List<ShareWayModel>,
        @SerializedName("share_h5_page") var shareH5Page: String,
        @SerializedName("code") var shareCode: ShareCodeModel,
        @SerializedName("need_verify") var needVerifyVal: Int,
        @SerializedName("need_verify_feature_info") var verifyFeatureInfo: List<ShareVerifyFeatureInfo>,
        @SerializedName("can_together") var canTogetherVal: Int,
        @SerializedName("together_info") var togetherShareConfig: ShareConfig,
        @SerializedName("has_stranger") var strangerVal: Int,
        @SerializedName("has_stranger_user_info") var strangerUsers: List<ShareUserModel>,
        @SerializedName("need_share") var needShareFriendVal: Int,
        @SerializedName("need_share_info") var needShareFriendUsers: List<ShareUserModel>
) {
        /**
         * Only exactly 1 counts as true, so 0, 2 or any other value gives false.
         */
        fun canTogether() = canTogetherVal == 1
        fun needVerify() = needVerifyVal == 1
        fun hasStranger() = strangerVal == 1
        fun needShareFriend() = needShareFriendVal == 1
}
