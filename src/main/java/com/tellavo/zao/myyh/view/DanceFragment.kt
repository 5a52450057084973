package com.tellavo.zao.myyh.view

import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.MagicImageTracker
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.video.view.VideoPlayFragment

abstract class DanceFragment : VideoPlayFragment() {

    private var clip: VideoClip? = null

    abstract fun savePositionAndStop(): MagicImgType

    override fun setClip(clip: VideoClip?) {
        // Tracking fires only when the first non-null clip arrives while the fragment is visible.
        // Replacing an existing clip does not track again.
        if (this.clip == null && userVisibleHint && clip != null) {
            MagicImageTracker.track(clip, savePositionAndStop())
        }
        this.clip = clip
    }

    override fun getClip(): VideoClip? {
        return clip
    }

    open fun onClipVisible() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Every change to visible tracks again if a clip is already set, and savePositionAndStop
        // runs each time.
        if (userVisibleHint) {
            getClip()?.let {
                MagicImageTracker.track(it, savePositionAndStop())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
