/*
 * Carries three boolean status flags that Gson fills from snake_case JSON keys.
 */
package com.tellavo.zao.hdmake.bean

import com.google.gson.annotations.SerializedName

data class HDStatusInfo(
    @SerializedName("is_vip")
    val isVip: Boolean,
    @SerializedName("can_experience")
    val canExperience: Boolean,
    @SerializedName("is_beauty")
    val isBeauty: Boolean
)
