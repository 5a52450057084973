/*
 * Upload response that Gson fills from the guid, url and face_rect keys, where face_rect may be
 * absent.
 */
package com.tellavo.zao.myyh.bean

import com.google.gson.annotations.SerializedName

data class MagicPicUploadResult(
    @SerializedName("guid") val guid: String,
    @SerializedName("url") val url: String,
    @SerializedName("face_rect") val face: List<List<Int>>?
)
