package com.tellavo.zao.myyh.bean

/**
 * 上传图片并且提取脸部的结果.
 */
data class MagicPicUploadAndExtraResult(
    val guid: String, val url: String, val previewW: Int, val previewH: Int,
    val face: List<ExtractFaceInfo>
)
