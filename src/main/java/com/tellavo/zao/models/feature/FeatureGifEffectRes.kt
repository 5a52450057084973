/*
 * Gson-mapped GIF effect progress: the GIFs so far, a done flag, a timeout and a total.
 */
package com.tellavo.zao.models.feature

import com.google.gson.annotations.SerializedName

class FeatureGifEffectRes (
    @SerializedName("gif_list")
    var featureGifs: List<FeaureGifModel>? = null,
    @SerializedName("done")
    var doneVal: Int,
    @SerializedName("timeout")
    var waitTime: Int,
    @SerializedName("total")
    var placeHolerCount: Int
) {
    /**
     * Only a done value of exactly 1 counts as finished.
     */
    fun isDone() : Boolean {
        return doneVal == 1
    }
}
