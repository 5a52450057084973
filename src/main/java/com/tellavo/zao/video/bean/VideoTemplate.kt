/*
 * Template record that Gson fills from the JSON keys named in the annotations. Fields keep their
 * defaults when a key is absent and are read-only outside the class.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

class VideoTemplate{
    @SerializedName("id")
    var id = ""
        private set
    @SerializedName("cover")
    var cover = ""
        private set
    @SerializedName("used_count")
    var usedCount = ""
        private set
    @SerializedName("name")
    var name = ""
        private set
    @SerializedName("type")
    var type = ""
        private set
    @SerializedName("is_verify")
    var verify = 0
        private set

    /**
     * Any value except 2 makes isPublic true.
     */
    @SerializedName("mode")
    private var mode = 0

    @SerializedName("lock_title")
    private var lockTitle = ""
    @SerializedName("lock_desc")
    var lockDesc =  ""
        private set

    /**
     * 是否是公开的
     */
    val isPublic: Boolean
        get() = mode != 2
}
