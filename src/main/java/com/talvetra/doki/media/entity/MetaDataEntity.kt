package com.talvetra.doki.media.entity

//美妆的metadata数据
data class MetaDataEntity(
    val resourceNames: List<String>,
    val parameters: Parameters,
    val type: String
)
