/*
 * Gson-mapped interaction counts: how often others made the user, how often they made something
 * together, and how often the user made others.
 */
package com.tellavo.zao.models.feature

import com.google.gson.annotations.SerializedName

class InteractionModel(
    @SerializedName("zao_me_count")
    var madeByOtherNum:Int,
    @SerializedName("together")
    var makeTogetherNum:Int,
    @SerializedName("my_zao_count")
    var makeOtherNum: Int
) {
    /**
     * Prints the Kotlin property names, not the JSON keys.
     */
    override fun toString(): String {
        return "InteractionModel(madeByOtherNum=$madeByOtherNum, makeTogetherNum=$makeTogetherNum, makeOtherNum=$makeOtherNum)"
    }
}
