/*
 * Playback state notifications for start, pause, stop, completion, progress ticks, errors and
 * release.
 */
package com.tellavo.zao.videoplayer.controller

/**
 * 播放器状态回调
 */
interface PlayerCallback {
    fun onStart()
    fun onPause3()
    fun onStop2()
    fun onComplete()
    fun onProgress(progress: Long)
    fun onError(message: String?)
    fun onRelease()
}
