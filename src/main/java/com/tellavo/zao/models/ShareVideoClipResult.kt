/*
 * Gson-mapped reply holding the shared video clip and its display code.
 */
package com.tellavo.zao.models

import com.google.gson.annotations.SerializedName

class ShareVideoClipResult : IModel {
    @SerializedName("clip")
    var clip: VideoClip? = null

    @SerializedName("display_code")
    var displayCode: String? = null
}
