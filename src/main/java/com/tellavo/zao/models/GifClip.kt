/*
 * Extends BaseClip with face IDs from JSON plus locally set state: the success feature, a success
 * video URL and a video id. canGenerate compares a new feature against the stored success feature
 * to refuse a repeat with the same image.
 */
package com.tellavo.zao.models

import android.text.TextUtils
import com.tellavo.zao.models.db.FeatureMedia
import com.google.gson.annotations.SerializedName

class GifClip : BaseClip() {
        @SerializedName("faceid")
        lateinit var faceIds: List<String>
        @Transient private var successFeature: FeatureMedia? = null//任务成功
        private var successVideoUrl: String? = null
        private var videoid: String? = null

    fun setSuccessVideoUrl(successVideoUrl: String) {
        this.successVideoUrl = successVideoUrl
    }

    fun getSuccessVideoUrl(): String? = successVideoUrl

    fun setSuccessFeature(successFeature: FeatureMedia?) {
        this.successFeature = successFeature
    }

    fun setVideoid(videoid: String) {
        this.videoid = videoid
    }

    fun getVideoid(): String? = videoid

    /**
     * Returns false only when taskStatus is 2, a success feature is stored and both image paths
     * match, with TextUtils.equals counting two nulls as equal. For example, paths a.jpg and a.jpg
     * give false.
     */
    fun canGenerate(newFeature: FeatureMedia): Boolean {
        if (taskStatus == 2) {
            //检查是否是同一张图片
            if (successFeature != null) {
                if (TextUtils.equals(newFeature.imagePath, this.successFeature!!.imagePath)) {//图片路径相同，不能再合成了
                    return false
                }
            }
        }
        return true
    }
}
