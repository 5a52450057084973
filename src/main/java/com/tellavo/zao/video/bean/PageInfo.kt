/*
 * Gson model of one page of a folder listing: the item list, paging flags and folder header
 * fields. hasMore and isAutoLoad read the integer flags as booleans by comparing them with 1.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of a production folder: its items plus the folder header (owner, protection, verify).
 */
class PageInfo {
    @SerializedName("lists")
    var lists: List<ClipInfo>? = null
    @SerializedName("count")
    var count: Int = 0
    /**
     * remain is read as a flag, not a count: hasMore is true only for 1, so 0 or 5 both mean no
     * further page.
     */
    @SerializedName("remain")
    var remain: Int = 0
    @SerializedName("auto_load")
    var autoLoad: Int = 0
    @SerializedName("is_protected")
    var isProtected: Boolean = false
    @SerializedName("protect_tip")
    var protectTip: String? = null
    @SerializedName("avatar")
    var avatarUrl: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("mediaid")
    var mediaId: String? = null
    @SerializedName("verify_info")
    var verifyInfo: VerifyInfo? = null

    fun hasMore(): Boolean = remain == 1

    fun isAutoLoad(): Boolean = autoLoad == 1

    /**
     * Nested model for the folder's verify_info object; it stays null in the page when the field
     * is absent.
     */
    class VerifyInfo {
        @SerializedName("featureid")
        var featureId: String? = null
        @SerializedName("name")
        var name: String? = null
        @SerializedName("mediaid")
        var mediaId: String? = null
        @SerializedName("preview_url")
        var previewUrl: String? = null
    }
}
