/*
 * Gson-filled holder for one title string, read-only outside the class.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

class VideoTitle {
    @SerializedName("title")
    var title = ""
        private set
}
