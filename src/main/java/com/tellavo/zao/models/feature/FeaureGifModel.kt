/*
 * Gson-mapped GIF entry linking its URL and cover to the video, clip and task ids; every field
 * defaults to null.
 */
package com.tellavo.zao.models.feature

import com.google.gson.annotations.SerializedName

class FeaureGifModel (
    @SerializedName("videoid")
    var videoId : String? = null,
    @SerializedName("url")
    var url : String? = null,
    @SerializedName("cover")
    var cover : String? = null,
    @SerializedName("clipid")
    var clipId : String? = null,
    @SerializedName("taskid")
    var taskId : String? = null
)
