package com.tellavo.zao.myyh.view

import com.tellavo.zao.models.VideoClip

/** The screen that pages through dance clips; a page hands on the full clip it loaded. */
interface MakeHost {
    fun bindClip(index: Int, clip: VideoClip)

    fun onClipLoaded(index: Int, clip: VideoClip) = bindClip(index, clip)
}
