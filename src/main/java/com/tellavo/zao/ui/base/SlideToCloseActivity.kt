/*
 * Wraps an activity's content in a frame that the user can drag downward to close the activity.
 * The setContentView overrides put the content inside one lazily created SlideContent.
 * SlideContent intercepts downward drags, shifts its scroll position with the finger, shrinks
 * itself and fades a black window background as it moves. On release it either finishes the
 * activity past a distance threshold or springs back through an OverScroller, whose frames are
 * applied in computeScroll. With a translucent theme, slide-in and slide-out animations run on
 * open and finish.
 */
package com.tellavo.zao.ui.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.OverScroller
import androidx.core.view.ViewCompat

import com.tellavo.zao.R
import com.tellavo.zao.util.ViewUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

abstract class SlideToCloseActivity : BaseToolbarActivity() {

    /**
     * Created on the first setContentView or addContentView call and reused afterwards; all later
     * content goes inside it.
     */
    private var contentLayout: FrameLayout? = null

    /**
     * Read from the theme's windowIsTranslucent attribute in onCreate; gates both custom
     * transitions.
     */
    private var isTranslucent = false
    private var windowState = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).apply {
            isTranslucent = getBoolean(0, false)
            recycle()
        }
        // Passing 0 as the exit animation gives the activity underneath no transition of its own.
        if (isTranslucent)
            overridePendingTransition(R.anim.slide_in, 0)
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the slide-out applies to this close, including a close
        // triggered by dragging past the threshold.
        if (isTranslucent)
            overridePendingTransition(0, R.anim.slide_out)
    }

    private fun obtainContentLayout(): FrameLayout {
        // Only the first call hands the frame to super.setContentView; later calls reuse it.
        contentLayout ?: let {
            contentLayout = SlideContent(this)
            super.setContentView(contentLayout)
        }
        return contentLayout as FrameLayout
    }

    override fun setContentView(view: View?) {
        obtainContentLayout().apply {
            // Existing children are removed so new content replaces the old; addContentView, by
            // contrast, only appends.
            removeAllViews()
            addView(view)
        }
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        obtainContentLayout().apply {
            removeAllViews()
            addView(view, params)
        }
    }

    override fun setContentView(layoutResID: Int) {
        obtainContentLayout().apply {
            removeAllViews()
            layoutInflater.inflate(layoutResID, this)
        }
    }

    override fun addContentView(view: View?, params: ViewGroup.LayoutParams?) {
        obtainContentLayout().addView(view, params)
    }

    /**
     * 内容布局根节点
     */
    open class SlideContent constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {

        companion object {
            private val INVALID_POINTER = -1
        }

        private var lastTouchY: Int = 0
        private var isDragging: Boolean = false
        private var velocityTracker: VelocityTracker? = null

        /**
         * Installed as the window background in init; applyScrollOffset changes its color to fade
         * the window as the content is dragged.
         */
        private val background = ColorDrawable()
        /**
         * Drives the spring-back animation; AccelerateInterpolator makes the settle start slowly
         * and speed up.
         */
        private val scroller = OverScroller(context, AccelerateInterpolator())

        private var touchSlop: Int = 0
        private var minFlingVelocity: Int = 0
        private var maxFlingVelocity: Int = 0
        private var activePointerId: Int = 0
        private val closeThreshold: Int

        init {
            // Twice the system slop, so a drag must travel further than usual before this layout
            // claims it.
            touchSlop = ViewConfiguration.get(context).scaledTouchSlop * 2
            minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
            maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
            activePointerId = INVALID_POINTER
            // Pull distance beyond which releasing closes the activity, 100 dp in pixels.
            closeThreshold = ViewUtils.dpToPx(100f)
            (context as? Activity)?.window?.setBackgroundDrawable(background)
        }

        /**
         * Used on ACTION_DOWN so each gesture starts with an empty tracker, reusing an existing
         * one.
         */
        private fun initVelocityTracker() {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain()
            } else {
                velocityTracker?.clear()
            }
        }

        /**
         * Unlike initVelocityTracker, keeps movements already recorded for the gesture.
         */
        private fun ensureVelocityTracker() {
            velocityTracker ?: let {
                velocityTracker = VelocityTracker.obtain()
            }
        }

        private fun recycleVelocityTracker() {
            velocityTracker?.let {
                it.recycle()
                velocityTracker = null
            }
        }

        override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            // A child that claims the gesture ends this layout's tracking, so its velocity data is
            // dropped.
            if (disallowIntercept)
                recycleVelocityTracker()
            super.requestDisallowInterceptTouchEvent(disallowIntercept)
        }

        private fun onPointerUp(ev: MotionEvent) {
            // Infix and and shr share precedence and apply left to right, so the action is masked
            // first and then shifted to give the lifted pointer's index.
            val actionIndex: Int = (ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr
                    MotionEvent.ACTION_POINTER_INDEX_SHIFT)
            if (ev.getPointerId(actionIndex) == activePointerId) {
                // Pick a new pointer to pick up the slack.
                val newIndex = if (actionIndex == 0) 1 else 0
                // If index 0 was lifted, pointer 1 takes over, otherwise pointer 0; lastTouchY
                // moves to the new finger so the next move sees no false jump.
                lastTouchY = ev.getY(newIndex).toInt()
                activePointerId = ev.getPointerId(newIndex)
                velocityTracker?.clear()
            }
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // Compares the unmasked action, so an ongoing drag keeps claiming move events without
            // further checks.
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (isDragging) return true
                }
            }

            if (super.onInterceptTouchEvent(ev)) {
                return true
            }

            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchY = ev.y.toInt()
                    activePointerId = ev.getPointerId(0)

                    /** 当 ACTION_DOWN 事件发生时，初始化速度追踪器 */
                    initVelocityTracker()
                    velocityTracker?.addMovement(ev)

                    /** 当 ACTION_DOWN 事件发生时，检测滑动操作是否已经结束 */
                    scroller.computeScrollOffset()
                    // A touch while the spring-back is still running counts as a drag, so the
                    // finger catches the moving content instead of passing the touch to children.
                    isDragging = !scroller.isFinished

                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (activePointerId == INVALID_POINTER) {
                        return false
                    }
                    val activePointerIndex: Int = ev.findPointerIndex(activePointerId)
                    if (activePointerIndex == -1) {
                        return false
                    }

                    val y: Int = ev.getY(activePointerIndex).toInt()

                    // Infix and binds tighter than ==; only a downward finger movement larger than
                    // touchSlop is claimed, and only when no vertical nested scroll is accepted by
                    // this layout.
                    if (y - lastTouchY > touchSlop && nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL == 0) {
                        /** 当我们判断当前为 ACTION_MOVE 事件发生时，尝试消费触摸移动事件 */
                        isDragging = true
                        lastTouchY = y

                        ensureVelocityTracker()
                        velocityTracker?.addMovement(ev)

                        // Stops ancestors from intercepting for the rest of the gesture.
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    onPointerUp(ev)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    isDragging = false
                    activePointerId = INVALID_POINTER
                    recycleVelocityTracker()

                    // A release seen here still closes or springs back, even if onTouchEvent never
                    // received the drag.
                    settleScroll()
                }
            }

            // True hands the rest of the gesture to onTouchEvent.
            return isDragging
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            ensureVelocityTracker()

            // A copy is added to the tracker after the switch and then recycled, leaving the
            // original event untouched.
            val vtev = MotionEvent.obtain(ev)

            when (ev.actionMasked) {
                /** 当 ACTION_DOWN 事件发生时，尝试拦截触摸事件 */
                MotionEvent.ACTION_DOWN -> {
                    /** 当这个布局没有可以显示的 view 时，我们认为它不处理 touch 事件 */
                    if (childCount == 0) {
                        // Returning false on the down event means the rest of the gesture is not
                        // delivered here.
                        return false
                    }

                    // A down during a running animation continues the drag; the animation is
                    // stopped below so the content stays under the finger.
                    isDragging = !scroller.isFinished

                    if (isDragging) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }

                    // If being flinged and user touches, stop the fling. isFinished will be false if being
                    // flinged.
                    if (!scroller.isFinished) {
                        scroller.abortAnimation()
                    }

                    // Remember where the motion event started
                    lastTouchY = ev.y.toInt()
                    activePointerId = ev.getPointerId(0)

                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                }
                MotionEvent.ACTION_MOVE -> {
                    val activePointerIndex: Int = ev.findPointerIndex(activePointerId)
                    if (activePointerIndex != -1) {
                        val y: Int = ev.getY(activePointerIndex).toInt()
                        // A finger moving down gives a negative delta, which makes scrollY more
                        // negative and draws the content lower.
                        var deltaY: Int = lastTouchY - y

                        if (!isDragging && Math.abs(deltaY) > touchSlop) {
                            val parent: ViewParent? = getParent()
                            parent?.requestDisallowInterceptTouchEvent(true)
                            isDragging = true
                            // The slop is taken off so the content does not jump: lastTouchY 500,
                            // y 540 and slop 32 give deltaY -40, reduced to -8.
                            if (deltaY > 0) {
                                deltaY -= touchSlop
                            } else {
                                deltaY += touchSlop
                            }
                        }
                        if (isDragging) {
                            // Scroll to follow the motion event
                            lastTouchY = y

                            // Starts from the current scrollY; a true result means the position
                            // was clamped at 0 or the scroll range.
                            if (applyScrollOffset(
                                    0,
                                    deltaY,
                                    0,
                                    scrollY,
                                    true
                                )
                            ) {
                                // Break our velocity if we hit a scroll barrier.
                                velocityTracker?.clear()
                            }
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    val index = ev.actionIndex
                    lastTouchY = ev.getY(index).toInt()
                    // The newest finger becomes the tracked one.
                    activePointerId = ev.getPointerId(index)
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    onPointerUp(ev)
                    // onPointerUp may have switched the active pointer, so the position is reread
                    // from the pointer now active.
                    lastTouchY =
                        ev.getY(ev.findPointerIndex(activePointerId)).toInt()
                }
                MotionEvent.ACTION_UP ->
                    if (isDragging) {
                        // Chooses between closing and springing back before the drag state is
                        // reset.
                        settleScroll()

                        activePointerId = INVALID_POINTER
                        endDrag()
                    }
                MotionEvent.ACTION_CANCEL -> if (isDragging) {
                    // Cancel always springs back to 0 and never closes, unlike ACTION_UP.
                    if (scroller.springBack(scrollX, scrollY, 0, 0, 0, 0)) {
                        postInvalidateOnAnimation()
                    }
                    activePointerId = INVALID_POINTER
                    endDrag()
                }
            }

            velocityTracker?.addMovement(vtev)

            vtev.recycle()
            // Every later event is consumed once the down event was accepted.
            return true
        }

        private fun settleScroll() {
            // A pull past the threshold finishes the activity and skips the spring-back.
            if (dismissIfOverThreshold())
                return

            // Bounds of 0..0 on both axes make the scroller animate back to the origin; the
            // invalidation starts computeScroll frames.
            if (scroller.springBack(scrollX, scrollY, 0, 0, 0, 0)) {
                postInvalidateOnAnimation()
            }
        }

        private fun dismissIfOverThreshold(): Boolean {
            // applyScrollOffset keeps scrollY between minus the height and 0, so abs gives the
            // pull distance.
            if (abs(scrollY) > closeThreshold) {
                (context as? Activity)?.finish()
                return true
            }
            return false
        }

        private fun getScrollRange(): Int {
            // Negative because content is pulled down: scrollY may range from 0 to minus the full
            // height.
            return -height
        }

        override fun computeScroll() {
            // Runs each frame while the scroller animates and routes its position through
            // applyScrollOffset, so scale and fading follow the spring-back too.
            if (scroller.computeScrollOffset()) {
                val oldX = scrollX
                val oldY = scrollY
                val x = scroller.currX
                val y = scroller.currY

                if (oldX != x || oldY != y) {

                    applyScrollOffset(
                        x - oldX,
                        y - oldY,
                        oldX,
                        oldY,
                        false
                    )

                    onScrollChanged(scrollX, scrollY, oldX, oldY)
                }

                // Keep on drawing until the animation has finished.
                postInvalidateOnAnimation()
            }
        }

        /**
         * Clamps the new y to the range from getScrollRange() to 0, scales the content and fades
         * the window background by the pull distance, then applies the position; returns true when
         * y was clamped. x is never clamped.
         */
        private fun applyScrollOffset(
            dx: Int,
            dy: Int,
            previousX: Int,
            previousY: Int,
            overScrollResult: Boolean
        ): Boolean {
            var newX = previousX + dx
            var newY = previousY + dy
            val range = getScrollRange()
            var canOverScroll = false

            if (newY > 0) {
                newY = 0
                canOverScroll = true
            } else if (newY < range) {
                newY = range
                canOverScroll = true
            }
            // Shrinks linearly with the pull but not below 0.9: with height 2000, newY -100 gives
            // 0.95, while newY -500 gives 0.75, raised to 0.9.
            val scale = max(.9f, 1f - (abs(newY).toFloat() / abs(range)))

            // Scaling about the bottom centre keeps the bottom edge in place.
            pivotX = width / 2.0f
            pivotY = height.toFloat()
            scaleX = scale
            scaleY = scale

            (context as? Activity)?.window?.let {
                // Alpha falls with the cube of the pull relative to a tenth of the height: height
                // 2000, newY -100 gives 0.5 cubed = 0.125, so 0.875 × 255 = 223, hex df; at a
                // tenth of the height or more it reaches 0.
                var os = Integer.toHexString(
                    (min(
                        1.0,
                        1 -
                                min(1f, abs(newY) / abs(range * (1f - .9f)))
                                    .toDouble()
                                    .pow(3.0)
                    ) * 255)
                        .toInt()
                )
                // The hex is padded to two digits so the color string parses as alpha followed by
                // black RGB.
                if (os.length > 2) {
                    os = "FF"
                } else if (os.length == 1) {
                    os = "0$os"
                } else if (os.isEmpty()) {
                    os = "00"
                }
                background.setColor(Color.parseColor("#${os}000000"))
            }

            // While the scroller runs, the position is set directly and onScrollChanged reported
            // here; otherwise scrollTo applies it.
            if (!scroller.isFinished) {
                val oldX: Int = scrollX
                val oldY: Int = scrollY
                scrollX = newX
                scrollY = newY
                invalidateParent()
                onScrollChanged(newX, newY, oldX, oldY)
            } else {
                scrollTo(newX, newY)
            }

            return canOverScroll
        }

        private fun invalidateParent() {
            // Redraws the parent after the position is set directly, only under hardware
            // acceleration and when the parent is a View.
            if (isHardwareAccelerated && parent is View) {
                (parent as View).invalidate()
            }
        }

        private fun endDrag() {
            // Called after ACTION_UP or ACTION_CANCEL ends a drag; clears the flag and releases
            // the tracker.
            isDragging = false

            recycleVelocityTracker()
        }
    }
}
