/*
 * Pairs a theme number with its source VideoClip as parsed from JSON.
 */
package com.tellavo.zao.models

import com.google.gson.annotations.SerializedName

class MagicClipTheme (
        @SerializedName("theme") val theme:Int,
        @SerializedName("source") val clip:VideoClip
)
