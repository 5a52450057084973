package com.tellavo.zao.myyh

import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicImgType

/**
 * Statistics of the magic-image (dance) pages, sent through [EventTracker].
 */
object MagicImageTracker {

    /** A template page became visible with its clip. */
    fun track(clip: VideoClip, type: MagicImgType) {
        EventTracker.trackEvent("motu_show", clipValues(clip, type))
    }

    /** The user goes on to the make screen with this clip. */
    fun trackClip(clip: VideoClip?, type: MagicImgType) {
        EventTracker.trackEvent("motu_make_click", clipValues(clip, type))
    }

    fun trackClipSelected(clip: VideoClip?, type: MagicImgType) {
        trackClip(clip, type)
    }

    /** How many of the template's faces/bodies the user filled before making. */
    fun trackFaceCount(count: Int, selectCount: Int, isAll: Boolean, type: MagicImgType) {
        EventTracker.trackMotuPickAvatarMake(count, selectCount, isAll)
    }

    fun trackStartMake(count: Int, selectCount: Int, isAll: Boolean, type: MagicImgType) {
        trackFaceCount(count, selectCount, isAll, type)
    }

    /** A payment made from a template page succeeded. */
    fun trackMake(source: StatisticEvent, clipId: String?, clipTitle: String?, count: Int, pay: String?, type: MagicImgType) {
        EventTracker.trackPaymentSuccess(source, clipId, clipTitle, count, pay)
    }

    fun trackPaySuccess(source: StatisticEvent, clipId: String?, clipTitle: String?, count: Int, pay: String?, type: MagicImgType) {
        trackMake(source, clipId, clipTitle, count, pay, type)
    }

    private fun clipValues(clip: VideoClip?, type: MagicImgType): Map<String, Any> {
        val values = HashMap<String, Any>()
        clip?.id?.let { values["motu_id"] = it }
        clip?.title?.let { values["motu_name"] = it }
        values["motu_type"] = type.statisticType
        return values
    }
}
