/*
 * Two callbacks that VideoController fires when dragging or playback state changes.
 */
package com.tellavo.zao.videoplayer

interface ControlListener {

    fun onPlay()

    fun onPause2()
}
