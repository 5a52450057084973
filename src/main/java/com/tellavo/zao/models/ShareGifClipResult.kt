/*
 * Gson-mapped reply holding the GIF package and its display code.
 */
package com.tellavo.zao.models

import com.google.gson.annotations.SerializedName

/**
 * 分享视频片段沉积到 gif 列表中的返回
 */
class ShareGifClipResult : IModel {
    @SerializedName("package")
    var gifPackage: GifPackage? = null

    @SerializedName("display_code")
    var displayCode: String? = null
}
