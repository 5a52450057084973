/*
 * Adapts the vertical-slide player controller for a preview screen. It moves the fullscreen button
 * in by 12 dp, hides the built-in time label and can send elapsed time to an outside TextView.
 * Attaching a player and binding a time view each rebuild the VideoController helper through
 * setupSeekHelper, so the two calls can come in either order. show() works out from the player's
 * target size whether the video is landscape, and offers the enlarge button only for landscape
 * video; onShow switches to the shrink button instead.
 */
package com.tellavo.zao.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.videoplayer.VerticalSlidePlayerController
import com.tellavo.zao.videoplayer.VideoController
import com.tellavo.zao.videoplayer.controller.PlayerController
import java.lang.ref.WeakReference

class PreviewVideoController(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VerticalSlidePlayerController(context, attrs, defStyleAttr) {
    init {
        // 全屏按钮
        (enlargeButton.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            rightMargin = ViewUtils.dpToPx(12F)
            topMargin = ViewUtils.dpToPx(12F)
        }?.also {
            enlargeButton.layoutParams = it
        }
    }

    /**
     * Held weakly so the controller does not keep the bound view alive; once it is cleared, the
     * built-in timeText is used instead.
     */
    private var timeViewRef: WeakReference<TextView>? = null

    /**
     * Keeps its last value between show() calls, so with no player attached the previous decision
     * still applies.
     */
    private var isLandscapeVideo = false

    /**
     * Called before any player is attached, this only stores the reference, and setVideoView later
     * builds the helper with it.
     */
    fun bindVideoTime(tvVideoTime: TextView) {
        timeViewRef = WeakReference(tvVideoTime)
        videoView?.also { player ->
            timeText.visibility = View.GONE
            val timeView = timeViewRef?.get()
            setupSeekHelper(player, timeView ?: timeText)
        }
    }

    /**
     * Each new player gets a fresh helper; a null player leaves the old helper in place.
     */
    override fun setVideoView(player: PlayerController?) {
        super.setVideoView(player)
        player?.also {
            timeText.visibility = View.GONE
            val timeView = timeViewRef?.get()
            setupSeekHelper(player, timeView ?: timeText)
        }
    }

    override fun onShow() {
        super.onShow()
        // 隐藏全屏按钮
        enlargeButton.visibility = View.GONE
        // 显示退出全屏按钮
        shrinkButton.visibility = View.VISIBLE
    }

    override fun show() {
        super.show()
        val videoView = videoView
        if (videoView != null) {
            val videoWidth = videoView.getTargetVideoWidth()
            val videoHeight = videoView.getTargetVideoHeight()
            // Unknown or zero sizes count as portrait, and a square video such as 720x720 counts
            // as landscape because of the >= test.
            isLandscapeVideo = (videoWidth > 0 && videoHeight > 0
                    && videoWidth >= videoHeight)
        }

        if (isLandscapeVideo) {
            // 只有横向视频显示全屏按钮
            enlargeButton.visibility = View.VISIBLE
        } else {
            enlargeButton.visibility = View.GONE
        }
        // 隐藏退出全屏按钮
        shrinkButton.visibility = View.GONE
    }

    override fun onSeekStart() {
        super.onSeekStart()
        // Set on every seek start, so the seek bar's area margin is 32 dp from the first drag on.
        videoSeek.areaMargin = ViewUtils.dpToPx(32F)
    }

    private fun setupSeekHelper(
        player: PlayerController,
        timeView: TextView
    ) {
        // The old helper is detached and its auto-hide cancelled before it is replaced, so it can
        // no longer send events to controllerEventListener or hide the controls later.
        controllerHelper?.setControlListener(null)
        controllerHelper?.cancelAutoHide()
        controllerHelper = VideoController(
            player, videoSeek,
            timeView, playButton,
            loadingView, enlargeButton,
            shrinkButton
        ).also {
            it.setControlListener(controllerEventListener)
        }
    }
}
