/*
 * Lets one video container switch between an inline portrait layout inside this view and a
 * full-screen landscape layout in the activity's content root. onSizeChanged stores the view's
 * size and picks the layout from isPrepared(). Both layout methods first detach container from
 * this view and from the content root, then add it to one of them, so either can run after the
 * other.
 */
package com.tellavo.zao.video.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tellavo.zao.videoplayer.FullScreenUtils
import com.tellavo.zao.videoplayer.VerticalSlidePlayerController
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import kotlin.math.max

/**
 * 舞蹈视频播放控件
 * 全屏播放时强制横屏播放，内联播放时强制竖屏播放
 */
class DancePlayVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ZaoVideoViewV2(context, attrs) {

    /**
     * -1 marks "not measured yet". onSizeChanged overwrites these until both are positive, then
     * ignores later size changes.
     */
    private var cachedWidth = -1
    private var cachedHeight = -1

    /**
     * 84 dp converted to pixels with the system display density.
     */
    private val bottomOffset: Int =
        (Resources.getSystem().displayMetrics.density * 84f).toInt()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (cachedWidth <= 0 || cachedHeight <= 0) {
            // 初始化
            cachedWidth = w
            cachedHeight = h
            if (isPrepared()) {
                applyFullScreenLayout()
            } else {
                applyNormalLayout()
            }
        }
    }

    override fun setController(controller: VerticalSlidePlayerController?) {
        super.setController(controller)
        // 关闭全屏拖动
        controller?.setFullScreenSeekEnabled(false)
        // 关闭渐变色
        controller?.setBottomGradientEnabled(false)
    }

    override fun applyNormalLayout() {
        var width = cachedWidth
        var height = cachedHeight
        // Falls back to the measured size before onSizeChanged has cached one. If either value is
        // still zero, the else branch below fills the parent instead.
        if (width < 0) width = measuredWidth
        if (height < 0) height = measuredHeight
        FullScreenUtils.showStatusBar(context)
        val activity = FullScreenUtils.getActivity(context)
        // 强制竖屏
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
        // A view can have only one parent, so container is detached from both possible parents
        // before addView.
        removeView(container)
        decorView.removeView(container)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        var totalOffset = 0
        if (width > 0 && height > 0) {
            // Taking the larger ratio makes the video fit inside the view on both axes. Example: a
            // 1080x1920 video in a 1080x1800 view gives ratios 1.0 and about 1.067, so scale is
            // about 1.067 and the video box is 1012x1800.
            val scale = max(
                targetVideoWidth * 1.0f / width,
                targetVideoHeight * 1.0f / height
            )
            // 底部留白足够时居中并在顶部留出偏移，否则贴底
            val offsetY: Float = height - bottomOffset - targetVideoHeight / scale
            // In the example, 1800 minus bottomOffset minus 1800 is negative, so the box sits at
            // the bottom with no offset. With spare room, the view grows by bottomOffset and that
            // space becomes top padding.
            if (offsetY > 0) {
                layoutParams.gravity = Gravity.CENTER
                totalOffset = bottomOffset
            } else {
                layoutParams.gravity = Gravity.BOTTOM
            }
            val scaleWidth: Float = targetVideoWidth.toFloat() / scale
            val scaleHeight: Float = targetVideoHeight.toFloat() / scale
            val containerLayoutParams = this.layoutParams
            containerLayoutParams.width = scaleWidth.toInt()
            containerLayoutParams.height = scaleHeight.toInt() + totalOffset
            this.layoutParams = containerLayoutParams
        } else {
            layoutParams.gravity = Gravity.CENTER
            val containerLayoutParams = this.layoutParams
            containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.layoutParams = containerLayoutParams
        }
        addView(container, layoutParams)
        // Top padding is always rewritten here, so a zero offset clears any offset left by an
        // earlier call.
        setPadding(paddingLeft, totalOffset, paddingRight, paddingBottom)
        setScaleType(4)
    }

    override fun applyFullScreenLayout() {
        FullScreenUtils.hideStatusBar(context)
        val activity = FullScreenUtils.getActivity(context)
        // 强制横屏
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
        removeView(container)
        decorView.removeView(container)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val containerLayoutParams = this.layoutParams
        containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.layoutParams = containerLayoutParams
        // Here container goes into the activity's content root rather than this view, so it covers
        // the screen. This view is also set to match its parent.
        decorView.addView(container, layoutParams)
        setScaleType(4)
    }

}
