/*
 * Holds a single count that Gson reads from a JSON field named count.
 */
package com.tellavo.zao.myyh.bean

import com.google.gson.annotations.SerializedName

data class RestFreeCount(
    @SerializedName("count")
    val count: Int
)
