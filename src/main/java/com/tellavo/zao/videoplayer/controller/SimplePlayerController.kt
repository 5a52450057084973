/*
 * An abstract view controller that forwards seek, show, loading, error, time and progress events
 * to the VideoController from getControllerHelper, and forwards playback state callbacks to
 * videoView. Both targets are nullable, so each forward is skipped while its target is null.
 * getCachedView memoizes findViewById lookups by id.
 */
package com.tellavo.zao.videoplayer.controller

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tellavo.zao.videoplayer.VideoController

/**
 * 控制回调转发给 [getControllerHelper] 返回的对象，播放状态回调转发给 videoView
 */
abstract class SimplePlayerController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractPlayerController(context, attrs, defStyleAttr) {

    /**
     * This returns null here, so every control forward below does nothing until a subclass
     * overrides it.
     */
    open fun getControllerHelper(): VideoController? {
        return null
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A null lookup result is stored but reads back as a miss, so
     * an id with no view is looked up again on each call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onSeekStart() {
        getControllerHelper()?.onStartTrackingTouch()
    }

    override fun onSeekProgress(progress: Float) {
        getControllerHelper()?.seekToFraction(progress)
    }

    override fun onSeekEnd(progress: Float) {
        getControllerHelper()?.onStopTrackingTouch(progress)
    }

    override fun onShow() {
        getControllerHelper()?.refreshView()
    }

    /**
     * show() only asks the helper to hide the duration and makes nothing visible itself.
     */
    override fun show() {
        getControllerHelper()?.hideDuration()
    }

    override fun showLoading() {
        getControllerHelper()?.showLoading()
    }

    override fun hideLoading() {
        getControllerHelper()?.hideLoading()
    }

    /**
     * Showing an error calls the helper's paused-state handling, and hideError calls its
     * resumed-state handling.
     */
    override fun showError() {
        getControllerHelper()?.onPlaybackPaused()
    }

    override fun hideError() {
        getControllerHelper()?.onPlaybackResumed()
    }

    override fun onSeekStart2() {
        getControllerHelper()?.refreshTimeText()
    }

    override fun onSeekEnd() {
        getControllerHelper()?.hidePlayIcon()
    }

    /**
     * The value is passed to the helper as the total duration, and no seek happens here.
     */
    override fun seekTo(duration: Long) {
        getControllerHelper()?.setTotalDuration(duration)
    }

    override fun setProgress(position: Long) {
        getControllerHelper()?.updateCurrentPosition(position)
    }

    override fun onStart() {
        videoView?.onStart()
    }

    override fun onPause3() {
        videoView?.onPause3()
    }

    override fun onError(message: String?) {
        videoView?.onError(message)
    }

    override fun onStop2() {
        videoView?.onStop2()
    }

    override fun onProgress(progress: Long) {
        videoView?.onProgress(progress)
    }

    override fun onComplete() {
        videoView?.onComplete()
    }

    override fun onRelease() {
        videoView?.onRelease()
    }
}
