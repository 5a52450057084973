/*
 * Callbacks a seek view fires as the user starts, moves and ends a drag.
 */
package com.tellavo.zao.video.widget

interface SeekListener {

    fun onSeekStart()

    // 拖动进度 [0-1)
    fun onSeekProgress(ratio: Float)

    // 拖动结束 [0-1)
    fun onSeekEnd(ratio: Float)
}
