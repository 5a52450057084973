package com.tellavo.zao.videoplayer.controller

/**
 * The controls over a playing video: loading spinner, play icon, time text and progress. The
 * player controller forwards each call to its VideoController helper.
 */
interface ControlPanel {
    /** Shows the controls again in their current state. */
    fun onShow()

    /** Hides the duration label. */
    fun show()

    fun showLoading()

    fun hideLoading()

    /** Playback paused: shows the play icon. */
    fun showError()

    /** Playback resumed: hides the play icon. */
    fun hideError()

    /** Refreshes the time text. */
    fun onSeekStart2()

    /** Hides the play icon. */
    fun onSeekEnd()

    /** The total duration, once known. */
    fun seekTo(duration: Long)

    /** The current position. */
    fun setProgress(position: Long)
}
