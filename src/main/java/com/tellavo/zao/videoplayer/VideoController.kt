/*
 * Drives the on-screen controls of one video: the seek bar, the remaining-time text, the play icon
 * and the loading spinner. Views and the PlayerController are held weakly, and every update skips
 * a view that is gone. Seek-bar callbacks, player callbacks (onPlaybackPaused/Resumed,
 * setTotalDuration, updateCurrentPosition) and the ControlListener all meet in the dragging and
 * paused flags. From those flags, refreshProgressVisibility decides whether the progress bar shows
 * and which style it uses, while a ViewAutoHider fades the time text out.
 */
package com.tellavo.zao.videoplayer

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.widget.ZaoVideoSeek
import com.tellavo.zao.videoplayer.controller.PlayerController
import java.lang.ref.WeakReference
import kotlin.jvm.Volatile

class VideoController(
    videoViewInstance: PlayerController,
    videoSeekInstance: ZaoVideoSeek,
    tvTimeInstance: TextView,
    ivControlPlayInstance: ImageView,
    ivPlayerLoadingInstance: ImageView,
    ivEnlargeInstance: ImageView,
    ivShrinkInstance: ImageView
) {

    private val playViewRef: WeakReference<PlayerController> = WeakReference(videoViewInstance)
    private val seekBarRef: WeakReference<ZaoVideoSeek> = WeakReference(videoSeekInstance)
    private val timeTextRef: WeakReference<TextView> = WeakReference(tvTimeInstance)
    private val playIconRef: WeakReference<ImageView> = WeakReference(ivControlPlayInstance)
    private val loadingRef: WeakReference<ImageView> = WeakReference(ivPlayerLoadingInstance)

    private var listener: ControlListener? = null

    /**
     * While true, updateCurrentPosition and refreshTimeText leave the time text and seek bar
     * alone, so the user's drag position is not overwritten.
     */
    @Volatile
    private var dragging: Boolean = false

    private var seekEnabled: Boolean = false
    private var duration: Long = 0

    /**
     * The constructor argument still holds the view here, so get() returns it; the time text hides
     * 3100 ms after the first show().
     */
    private val autoHider: ViewAutoHider = ViewAutoHider(timeTextRef.get()!!,
            PLAY_DEST_FADEIN_TIME + VIDEO_FADEOUT_DELAY)

    private var paused: Boolean = false

    init {
        // Toggles the prepared flag through the player: with MediaPlayerWrapper, onRelease clears
        // it and notifies onPause, while onComplete sets it and notifies onResume.
        val videoShapeClick = View.OnClickListener {
            playViewRef.get()?.run {
                if (isPrepared()) {
                    onRelease()
                } else {
                    onComplete()
                }
            }
        }
        ivEnlargeInstance.run { setOnClickListener(videoShapeClick) }
        ivShrinkInstance.run { setOnClickListener(videoShapeClick) }
    }

    fun onStartTrackingTouch() {
        MDLog.i("VideoControler", "onStartTrackingTouch")
        timeTextRef.get()?.visibility = View.GONE
        dragging = true

        // The touch area grows to 80 dp while dragging and goes back to 36 dp in
        // onStopTrackingTouch.
        seekBarRef.get()?.areaMargin = ViewUtils.dpToPx(80f)

        notifyPlaying()
        refreshProgressVisibility()
    }

    fun seekToFraction(fraction: Float) {
        // Seeks only when seekEnabled is set and a positive duration is known; e.g. duration 60000
        // and fraction 0.25 seeks to 15000.
        if (!seekEnabled || duration <= 0) {
            return
        }

        val seekDuration = (duration * fraction).toLong()
        playViewRef.get()?.run {
            onProgress(seekDuration)
        }
    }

    fun onStopTrackingTouch(fraction: Float) {
        // Unlike seekToFraction, this seeks whenever a duration is known, without checking
        // seekEnabled.
        if (duration > 0) {
            val seekDuration = (duration * fraction).toLong()
            playViewRef.get()?.onProgress(seekDuration)
        }
        dragging = false

        timeTextRef.get()?.run {
            if (!text.isNullOrEmpty()) {
                autoHider.show()
            }
        }

        MDLog.i("VideoControler", "onStopTrackingTouch")
        // The listener hears onPause2 only if playback was not paused before the drag, whereas
        // onStartTrackingTouch always sent onPlay.
        if (!paused) {
            notifyPaused()
        }

        seekBarRef.get()?.areaMargin = ViewUtils.dpToPx(36f)
        refreshProgressVisibility()
    }

    fun refreshView() {
        refreshProgressVisibility()
    }

    fun hideDuration() {
        refreshProgressVisibility()
        seekBarRef.get()?.run { setDurationVisible(false) }
    }

    fun showLoading() {
        // Does nothing if either view has been collected.
        val playIcon: ImageView = playIconRef.get() ?: return
        val loading: ImageView = loadingRef.get() ?: return

        // 播放按钮隐藏且未拖动时,才显示loading
        if (playIcon.visibility != View.VISIBLE && !dragging) {
            loading.visibility = View.VISIBLE
            loading.startAnimation(ViewUtils.createRotateAnimation())
        }
    }

    fun hideLoading() {
        val loading: ImageView = loadingRef.get() ?: return
        loading.clearAnimation()
        loading.visibility = View.GONE
    }

    fun onPlaybackPaused() {
        paused = true
        timeTextRef.get()?.run { ViewUtils.fadeOut(this) }
        playIconRef.get()?.run { ViewUtils.fadeIn(this) }
        seekBarRef.get()?.run { setDurationVisible(true) }
        refreshProgressVisibility()

        // The listener receives onPlay here, the same call that is sent when a drag starts.
        notifyPlaying()
    }

    fun onPlaybackResumed() {
        paused = false
        playIconRef.get()?.run { ViewUtils.fadeOut(this) }
        seekBarRef.get()?.run { setDurationVisible(false) }
        timeTextRef.get()?.run {
            if (!text.isNullOrEmpty()) {
                autoHider.show()
            }
        }
        refreshProgressVisibility()

        // 此时是 播放状态
        notifyPaused()
    }

    fun refreshTimeText() {
        if (dragging) return

        timeTextRef.get()?.run {
            if (!text.isNullOrEmpty()) {
                autoHider.show()
            } else {
                // With no text yet, the check runs once more after the view's queued work; if text
                // has been set by then, the time text is shown.
                post(TimeTextRunnable(this, this@VideoController))
            }
        }
    }

    fun hidePlayIcon() {
        playIconRef.get()?.run { visibility = View.GONE }
        paused = false
        // Cancelling the pending hide leaves the time text at whatever visibility it currently
        // has.
        autoHider.cancel()
    }

    fun setTotalDuration(duration: Long) {
        this.duration = duration
        seekBarRef.get()?.run {
            totalDuration = duration
        }
    }

    fun updateCurrentPosition(currentDuration: Long) {
        if (duration <= 0) {
            return
        }

        if (!dragging) {
            // Shows remaining time: duration 125000 and position 5000 give 120 s, formatted as
            // 02:00.
            val currentTimeText = DateUtils.formatElapsedTime((duration - currentDuration) / 1000)

            timeTextRef.get()?.run { text = currentTimeText }

            seekBarRef.get()?.run {
                curPlayedDuration = currentDuration
            }
        }
    }

    fun setControlListener(listener: ControlListener?) {
        this.listener = listener
    }

    fun cancelAutoHide() {
        autoHider.cancel()
    }

    private fun notifyPlaying() {
        listener?.onPlay()
    }

    private fun notifyPaused() {
        listener?.onPause2()
    }

    private fun refreshProgressVisibility() {
        seekBarRef.get()?.let { seekBar ->

            val prepared = (playViewRef.get()?.isPrepared() ?: false)
            // The bar shows while dragging, while paused, or while the player is not prepared or
            // has been collected.
            seekBar.setProgressVisible(dragging || paused || !prepared)
        }

        if (dragging || paused) {
            applyDraggingProgressStyle()
        } else {
            applyNormalProgressStyle()
        }
    }

    private fun applyNormalProgressStyle() {
        seekBarRef.get()?.let {
            it.setProgressDraggingMode(false)
            it.setProgressColor(ContextCompat.getColor(it.context,
                    R.color.brownishGrey))
        }
    }

    private fun applyDraggingProgressStyle() {
        seekBarRef.get()?.let {
            it.setProgressDraggingMode(true)
            it.setProgressColor(ContextCompat.getColor(it.context, android.R.color.white))
        }
    }

    /**
     * Holds the controller and the text view strongly until the posted run executes.
     */
    private class TimeTextRunnable(
        private val timeText: TextView,
        private val controller: VideoController
    ) : Runnable {
        override fun run() {
            if (!timeText.text.isNullOrEmpty()) {
                controller.autoHider.show()
            }
        }
    }

    companion object {
        private const val PLAY_DEST_FADEIN_TIME = 100L
        private const val VIDEO_FADEOUT_DELAY = 3000L
    }
}
