/*
 * Gson model of one recommendation card: its size, cover, colour, texts, log data and jump target.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

/**
 * Recommendation card in a clip list; type 1..3 picks the card layout.
 */
class RecommendInfo {
    /**
     * id and label start as empty strings, so an omitted field gives "" rather than null.
     */
    @SerializedName("id")
    var id: String = ""
    @SerializedName("type")
    var type: Int = 0
    /**
     * width and height default to 0 when the server sends no size.
     */
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("height")
    var height: Int = 0
    @SerializedName("cover")
    var coverUrl: String? = null
    @SerializedName("color")
    var color: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("desc")
    var desc: String? = null
    @SerializedName("label")
    var label: String = ""
    @SerializedName("logmap")
    var logMap: String? = null
    /**
     * The JSON key "goto" is mapped to the property gotoX.
     */
    @SerializedName("goto")
    var gotoX: String? = null
}
