/*
 * Adds to the playback notifications queries for playing, buffering and prepared state, duration
 * and position, plus setters for the event listener, video size and scale type.
 */
package com.tellavo.zao.videoplayer.controller

import com.tellavo.zao.videoplayer.PlaybackListener

/**
 * 播放器接口 - 状态查询、视频尺寸与缩放方式设置
 */
interface PlayerController : PlayerCallback {

    fun setEventListener(eventListener: PlaybackListener)

    fun setVideoSize(width: Int, height: Int)

    fun isPlaying(): Boolean

    fun isBuffering(): Boolean

    fun isPrepared(): Boolean

    fun getDuration(): Long

    fun getCurrentPlayPosition(): Long

    fun getTargetVideoWidth(): Int

    fun getTargetVideoHeight(): Int

    fun setScaleType(type: Int)
}
