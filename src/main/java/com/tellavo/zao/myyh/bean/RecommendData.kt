/*
 * Extends PagedResult of ClipTheme with a title and an aspect ratio given as a list of integers.
 */
package com.tellavo.zao.myyh.bean

import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.models.ClipTheme
import com.google.gson.annotations.SerializedName

data class RecommendData(
        @SerializedName("title")
        val title: String?,
        @SerializedName("aspect_ratio")
        val ratio: List<Int>?
) : PagedResult<ClipTheme>()
