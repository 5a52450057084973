/*
 * Video-play fragment for dance pages that reports the shown clip to MagicImageTracker when it is
 * visible to the user, with the image type coming from the subclass's savePositionAndStop.
 */
package com.tellavo.zao.myyh.view

import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.MagicImageTracker
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.video.view.VideoPlayFragment

abstract class DanceFragment : VideoPlayFragment() {

    abstract fun savePositionAndStop(): MagicImgType

    override var clip: VideoClip? = null
        set(value) {
            // Tracks only the first non-null clip set while the fragment is visible. Later
            // replacements are not tracked here.
            if (field == null && userVisibleHint && value != null) {
                MagicImageTracker.track(value, savePositionAndStop())
            }
            field = value
        }

    open fun onClipVisible() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs on every change to the hint, so each time the page becomes visible with a clip, it
        // is tracked again.
        if (userVisibleHint) {
            clip?.let {
                MagicImageTracker.track(it, savePositionAndStop())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
