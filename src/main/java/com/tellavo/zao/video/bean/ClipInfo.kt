/*
 * Gson model for one folder item, with ids, media URLs, size and type flags. needCrop, isUnlocked
 * and isAvailable turn the integer server flags into booleans by comparing each one with 1.
 */
package com.tellavo.zao.video.bean

import com.google.gson.annotations.SerializedName

/**
 * One item of a production folder (video, gif or picture).
 */
class ClipInfo {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("videoid")
    var videoid: String? = null
    @SerializedName("clipid")
    var clipId: String? = null
    @SerializedName("picid")
    var picid: String? = null
    @SerializedName("packageid")
    var packageId: String? = null
    @SerializedName("url")
    var url: String? = null
    @SerializedName("pre_url")
    var preUrl: String? = null
    @SerializedName("thumbnail")
    var thumbnail: String? = null
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("height")
    var height: Int = 0
    @SerializedName("is_video")
    var isVideo: Boolean = false
    @SerializedName("is_gif")
    var isGif: Boolean = false
    @SerializedName("is_photo")
    var isPhoto: Boolean = false
    @SerializedName("is_safe")
    var isSafe: Boolean = false
    @SerializedName("frames_rect")
    var framesRect: List<Float>? = null
    @SerializedName("need_crop")
    var crop: Int = 0
    /**
     * unlocked and available start at 1, so when the JSON leaves them out the item counts as
     * unlocked and available. need_crop starts at 0, so a missing field means no crop.
     */
    @SerializedName("unlocked")
    var unlocked: Int = 1
    @SerializedName("available")
    var available: Int = 1
    @SerializedName("error_message")
    var errorMessage: String? = null

    /**
     * Only the exact value 1 counts as true, so a flag of 2 or -1 gives false.
     */
    fun needCrop(): Boolean = crop == 1

    fun isUnlocked(): Boolean = unlocked == 1

    fun isAvailable(): Boolean = available == 1
}
