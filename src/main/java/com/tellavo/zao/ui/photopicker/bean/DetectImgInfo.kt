/*
 * Holds integer size, step and rotation values and a suffix string for an image, and Gson maps
 * them to and from JSON under keys that equal the property names.
 */
package com.tellavo.zao.ui.photopicker.bean

import com.google.gson.annotations.SerializedName

/**
 * Equality, hashing and copy come from the data class and cover all nine fields.
 */
data class DetectImgInfo(
        @SerializedName("inSampleSize")
        val inSampleSize: Int,
        @SerializedName("imageSize")
        val imageSize: Int,
        @SerializedName("oriWidth")
        val oriWidth: Int,
        @SerializedName("oriHeight")
        val oriHeight: Int,
        @SerializedName("detectWidth")
        val detectWidth: Int,
        @SerializedName("detectHeight")
        val detectHeight: Int,
        @SerializedName("step")
        val step: Int,
        @SerializedName("exifRotation")
        val exifRotation: Int,
        @SerializedName("suffix")
        val suffix: String,
)
