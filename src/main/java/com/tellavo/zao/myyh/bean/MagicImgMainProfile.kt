/*
 * Holds parsed top and recommend data and shares one Gson instance.
 */
package com.tellavo.zao.myyh.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class MagicImgMainProfile(
    @SerializedName("top")
    val topData: List<TopData>?,

    @SerializedName("recommend")
    val recommendData: RecommendData?
) {
    /**
     * Keys top entries by id in list order; a repeated id keeps the later entry.
     */
    fun getTopGroupData() = LinkedHashMap<String, TopData>().apply {
        this@MagicImgMainProfile.topData?.forEach {
            put(it.id, it)
        }
    }

    companion object {
        val codec = Gson()
    }
}
