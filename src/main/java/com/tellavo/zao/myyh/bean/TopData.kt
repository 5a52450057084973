/*
 * Gson-mapped block holding a required id and goto string, an optional title and integer-list
 * aspect ratio, and ClipTheme items from the lists key.
 */
package com.tellavo.zao.myyh.bean

import com.tellavo.zao.models.ClipTheme
import com.google.gson.annotations.SerializedName

data class TopData(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String?,
        @SerializedName("aspect_ratio")
        val ratio: List<Int>?,
        @SerializedName("goto")
        val goto: String,
        @SerializedName("lists")
        val data: List<ClipTheme>?
)
