/*
 * Gson-mapped data class holding a single nullable "text" value.
 */
package com.tellavo.zao.ui.choosemedia.model

import com.google.gson.annotations.SerializedName

data class CheckModel(
    @SerializedName("text")
    val text: String?
) {

}
