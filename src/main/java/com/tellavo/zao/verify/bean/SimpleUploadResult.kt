/*
 * Holds the guid and url returned by the verify image upload.
 */
package com.tellavo.zao.verify.bean

data class SimpleUploadResult (
    val guid: String,
    val url: String
)
