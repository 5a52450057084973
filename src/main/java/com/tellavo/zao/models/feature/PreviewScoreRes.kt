/*
 * Gson-mapped preview score with its description text.
 */
package com.tellavo.zao.models.feature

import com.google.gson.annotations.SerializedName

class PreviewScoreRes (
    @SerializedName("desc")
    var scoreDesc : String,
    @SerializedName("score")
    var score :Float
) {

}
