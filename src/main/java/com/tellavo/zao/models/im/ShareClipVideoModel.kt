/*
 * Holds a Gson-mapped clip video. Every field is a nullable String that defaults to null, so width
 * and height arrive as text and must be parsed before any numeric use.
 */
package com.tellavo.zao.models.im

import com.google.gson.annotations.SerializedName

class ShareClipVideoModel(
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("width")
        var width: String? = null,
        @SerializedName("height")
        var height: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("action_content")
        var actionContent: String? = null,
        @SerializedName("cover")
        var cover: String? = null,
        @SerializedName("pre_cover")
        var preCover: String? = null
)
