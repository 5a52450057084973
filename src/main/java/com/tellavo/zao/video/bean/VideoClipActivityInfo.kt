/*
 * Gson model of a campaign card shown among clips: colours and texts for display, plus log data
 * and jump fields for taps.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

/**
 * Activity (campaign) card shown among clips.
 */
class VideoClipActivityInfo {
    /**
     * id starts as an empty string, while every other field stays null when the JSON omits it.
     */
    @SerializedName("id")
    var id: String = ""
    @SerializedName("title")
    var title: String? = null
    @SerializedName("desc")
    var desc: String? = null
    /**
     * The colours are kept as raw strings; nothing here parses or checks them.
     */
    @SerializedName("bg_color")
    var bgColor: String? = null
    @SerializedName("title_color")
    var titleColor: String? = null
    @SerializedName("desc_color")
    var descColor: String? = null
    @SerializedName("cover_id")
    var coverId: String? = null
    @SerializedName("cover_url")
    var coverUrl: String? = null
    @SerializedName("logmap")
    var logMap: String? = null
    /**
     * goto, goto_url and goto_action are three separate fields; this class does not choose between
     * them.
     */
    @SerializedName("goto")
    var gotoX: String? = null
    @SerializedName("goto_url")
    var gotoUrl: String? = null
    @SerializedName("goto_action")
    var gotoAction: String? = null
}
