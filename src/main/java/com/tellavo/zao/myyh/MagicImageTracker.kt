package com.tellavo.zao.myyh

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

    /**
     * Each time the list comes to rest while [owner] is started, the clips in view are sent as
     * shown, with [values] (e.g. the layout source) added.
     */
    fun track(owner: LifecycleOwner, recyclerView: RecyclerView, values: Map<String, String>) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                if (newState != RecyclerView.SCROLL_STATE_IDLE || !owner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return
                val adapter = rv.adapter as? com.talvetra.framework.cement.CementAdapter ?: return
                for (i in lm.findFirstVisibleItemPosition().coerceAtLeast(0)..lm.findLastVisibleItemPosition()) {
                    val clip = (adapter.getModel(i) as? com.tellavo.zao.video.adapter.VideoClipAdapter<*>)?.clip ?: continue
                    EventTracker.trackEvent("motu_list_show", HashMap<String, Any>(values).apply {
                        clip.id?.let { put("motu_id", it) }
                    })
                }
            }
        })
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
