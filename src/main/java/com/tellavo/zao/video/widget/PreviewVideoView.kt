/*
 * Preview video view that sizes itself from stored dimensions and moves its player container
 * between itself and the activity's content view. setVideoSize2 records a width and height, and
 * resetTextureView turns them plus the target video size into this view's layout size.
 * applyNormalLayout shows the status bar, locks portrait and puts the container back inside this
 * view. applyFullScreenLayout hides the status bar, locks landscape and attaches the container to
 * android.R.id.content at full size, while this view's own size is set to match parent.
 */
package com.tellavo.zao.video.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tellavo.zao.videoplayer.FullScreenUtils
import com.tellavo.zao.videoplayer.VerticalSlidePlayerController
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import kotlin.math.max

class PreviewVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ZaoVideoViewV2(context, attrs) {

    /**
     * Both stay -1 until setVideoSize2 is called.
     */
    private var videoWidth = -1
    private var videoHeight = -1

    /**
     * The box is resized at once while in normal mode; fullscreen keeps its layout.
     */
    fun setVideoSize2(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        // The container having this view as parent means normal mode; in fullscreen the values are
        // only stored for the next applyNormalLayout.
        if (container.parent === this) {
            resetTextureView()
        }
    }

    /**
     * Every controller attached here has fullscreen seeking and the bottom gradient turned off.
     */
    override fun setController(controller: VerticalSlidePlayerController?) {
        super.setController(controller)
        controller?.setFullScreenSeekEnabled(false)
        controller?.setBottomGradientEnabled(false)
    }

    override fun applyNormalLayout() {
        FullScreenUtils.showStatusBar(mContext)
        val activity = FullScreenUtils.getActivity(mContext)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // The container is removed from both possible parents first, because addView throws if the
        // child still has a parent.
        removeView(container)
        contentView.removeView(container)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        resetTextureView()
        this.addView(container, lp)
        // Each mode sets its own scale type on the base view.
        setScaleType(2)
    }

    override fun applyFullScreenLayout() {
        FullScreenUtils.hideStatusBar(mContext)
        val activity = FullScreenUtils.getActivity(mContext)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        removeView(container)
        contentView.removeView(container)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        removeTextureView()
        contentView.addView(container, lp)
        setScaleType(4)
    }

    /**
     * Keeps the aspect of the target video size and scales it to just fit inside the stored size.
     * Example: target 1920x1080 and stored 1080x1920 give ratios 1.78 and 0.56, so scale is 1.78
     * and the view becomes 1080x607.
     */
    private fun resetTextureView() {
        val scale = max(
            targetVideoWidth * 1.0F / this.videoWidth,
            targetVideoHeight * 1.0F / this.videoHeight
        )
        val scaleWidth = targetVideoWidth / scale
        val scaleHeight = targetVideoHeight / scale
        val lp = layoutParams
        lp.width = scaleWidth.toInt()
        lp.height = scaleHeight.toInt()
        layoutParams = lp
    }

    /**
     * In fullscreen this view fills its parent, and the stored size is not used.
     */
    private fun removeTextureView() {
        val lp = layoutParams
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams = lp
    }
}
