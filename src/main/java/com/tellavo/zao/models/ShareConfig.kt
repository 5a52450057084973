/*
 * Gson-mapped share settings for a piece of content: dialog texts, toasts, share target fields and
 * optional mini-program data. getShareUrl combines web_url with code to produce the link that is
 * handed out.
 */
package com.tellavo.zao.models

import android.net.Uri
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

class ShareConfig {

    @SerializedName("banned_title")
    var bannedTitle: String? = null

    @SerializedName("banned_message")
    var bannedMessage: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("share_text")
    var shareText: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("copy_link_toast")
    var copyLinkToast: String? = null

    @SerializedName("copy_code_toast")
    var copyCodeToast: String? = null

    @SerializedName("default_text")
    var default_text: String? = null

    @SerializedName("share_type")
    var shareType: String? = null

    @SerializedName("web_url")
    var web_url: String? = null

    @SerializedName("together_web_url")
    var actorWebUrl: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    /**
     * 获取最终的分享链接，如果有分享码则 url 后面加上分享码
     */
    fun getShareUrl(): String? {
        // An empty or null code returns web_url unchanged, which may itself be null.
        return if (TextUtils.isEmpty(code)) {
            web_url
        } else {
            val builder = Uri.Builder()
            val uri = Uri.parse(web_url)
            builder.scheme(uri.scheme).authority(uri.authority).path(uri.path)
            builder.appendQueryParameter("code", code)
            builder.build().toString()
        }
    }

    @SerializedName("miniprogram_cover")
    var miniprogramCover: String? = null

    @SerializedName("miniprogram_path")
    var miniprogramPath: String? = null

    /**
     * Keeps 0 when the JSON omits the key, because the field initializer runs through the no-arg
     * constructor.
     */
    @SerializedName("miniprogram_type")
    var miniprogramType: Int = 0

    @SerializedName("miniprogram_username")
    var miniprogramUsername: String? = null

    @SerializedName("share_miniprogram")
    var shareMiniprogram: Int = 0
}
