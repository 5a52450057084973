package com.tellavo.zao.myyh.view

import com.tellavo.zao.models.VideoClip

/** A dance clip from a list lacks its body count until its profile is loaded. */
object ClipChecker {
    fun check(clip: VideoClip?): Boolean = clip != null && clip.bodyNums > 0
}
