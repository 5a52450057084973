/*
 * Displays an image that can be pinch-zoomed and dragged, and reports a downward drag past a
 * threshold so a listener can close it. onTouchEvent computes the focus of the pointers and feeds
 * events to a ScaleGestureDetector when scaleEnable is set. When slideDownToCloseEnable is set it
 * also feeds them to a GestureDetector, holding back moves until they pass the paging touch slop.
 * Scaling switches the scale type to MATRIX and applies a fit-centre matrix scaled around the
 * gesture focus, while dragging moves the view's scroll offset. On release or cancel the view
 * either hands the drag distance to ImageEventListener.onSlideClose or resets scroll and scale.
 */
package com.tellavo.zao.album.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.OverScroller
import com.galravan.mdlog.MDLog
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 支持双指缩放和下滑关闭的 ImageView
 */

class AlbumResultImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var scroller: OverScroller = OverScroller(context)
    private val scaleListener = ScaleListener()
    private val mScaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, scaleListener)
    private val mGestureListener = GestureListener()
    private val mGestureDetector: GestureDetector = GestureDetector(context, mGestureListener)
    private var matrix = Matrix()
    /**
     * Scale type to put back after a pinch, because pinching forces MATRIX.
     */
    private var savedScaleType: ScaleType? = null

    /**
     * Bounds for a pinch; onScale and onScaleEnd clamp the scale into this range.
     */
    var minScale = 0.5f
    var maxScale = 2.5f
    var scaleEnable = false
    var slideDownToCloseEnable = false  //下滑关闭
    var eventListener: ImageEventListener? = null

    /**
     * Distance in pixels the focus must move from the down position before moves are passed to the
     * gesture detector.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop

    /**
     * Focus recorded at ACTION_DOWN. The value -1 marks that no gesture is in progress, and the
     * slop check treats it as no movement.
     */
    private var lastFocusX = -1f
    private var lastFocusY = -1f
    /**
     * True while a pinch is active; handleTouchUp will not slide-close while it is set.
     */
    private var scaling = false
    private var currentScale = 1f
    /**
     * Becomes true once the slop is passed. From then on every move goes straight to the gesture
     * detector until the next ACTION_DOWN or reset.
     */
    private var panning = false

    /**
     * Returns the view to its resting state: scroll at the origin, scale back to 1 with the saved
     * scale type, and panning cleared.
     */
    fun reset() {
        scrollToOrigin()
        resetScale()
        panning = false
    }


    private fun scrollToOrigin() {
        scrollTo(0, 0)
        eventListener?.onPan(-scrollX.toFloat(), -scrollY.toFloat())
    }

    private fun resetScale() {
        scaleListener.restoreScale()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //缩放
        val action: Int = event.action and MotionEvent.ACTION_MASK
        // Only on ACTION_POINTER_UP does this hold an index: the lifting pointer, which is left
        // out of the focus average.
        var pointerIndex = -1
        //多点触摸的松开
        if (action == MotionEvent.ACTION_POINTER_UP) {
            pointerIndex = event.actionIndex
        }
        //多点触摸的数量
        val pointerCount = event.pointerCount
        var x = 0f
        var y = 0f
        for (i in 0 until pointerCount) {
            //当前坐标不为松开时的点
            if (pointerIndex != i) {
                x += event.getX(i)
                y += event.getY(i)
            }
        }
        //除以不为松开点的数量 求出   中心点的坐标
        val focusX: Float =
            x / if (action == MotionEvent.ACTION_POINTER_UP) pointerCount - 1 else pointerCount

        val focusY: Float =
            y / if (action == MotionEvent.ACTION_POINTER_UP) pointerCount - 1 else pointerCount

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastFocusX = focusX
                lastFocusY = focusY
                panning = false
            }
        }
        // With both features off the view behaves as a plain ImageView, but the down focus has
        // still been recorded above.
        if (!scaleEnable && !slideDownToCloseEnable) {
            return super.onTouchEvent(event)
        }
        var handledScale = false
        var handledGesture = false

        if (scaleEnable) {
            handledScale = mScaleDetector.onTouchEvent(event)
        }
        //下拉
        if (slideDownToCloseEnable) {
            // ACTION_DOWN and ACTION_UP always reach the detector so it receives onDown and taps.
            // Moves are held back until the focus moves past touchSlop.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || panning) {
                handledGesture = mGestureDetector.onTouchEvent(event)
            } else {
                // A missing down focus counts as zero movement, so it can never pass the slop.
                val deltaX = if (lastFocusX < 0) 0f else abs(focusX - lastFocusX)
                val deltaY = if (lastFocusY < 0) 0f else abs(focusY - lastFocusY)

                if (deltaX > touchSlop || deltaY > touchSlop) {
                    // Once the drag passes the slop, the parent is told not to intercept the rest
                    // of this gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    panning = true
                    handledGesture = mGestureDetector.onTouchEvent(event)
                }
            }
        }

        // Up and cancel are always consumed here, after the detectors have seen them, and the
        // stored focus is cleared.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastFocusX = -1F
            lastFocusY = -1F
            handleTouchUp(action)
            return true
        }
        return handledScale || handledGesture
    }

    private fun handleTouchUp(action: Int) {
        val scrollY = scrollY
        //下滑超过 250 时交给监听关闭，否则复位
        if ((scrollY < 0) && abs(scrollY) > 250 && !scaling) {
            val event = eventListener
            if (event != null) {
                // The listener decides what closing means; the view keeps its offset until reset
                // is called.
                event.onSlideClose(abs(scrollY))

            } else {
                reset()
            }

        } else {
            reset()
        }

    }

    /**
     * The onScroll distances are the previous minus the current position. Dragging down therefore
     * gives a negative deltaY, scrollY goes below zero and the image moves down, and
     * onDragProgress then receives that downward distance.
     */
    private fun panBy(deltaX: Float, deltaY: Float) {
        scrollBy(deltaX.toInt(), deltaY.toInt())
        if (scrollY < 0) {
            eventListener?.onDragProgress(abs(scrollY))
        }
        eventListener?.onPan(deltaX, deltaY)
        invalidate()
    }


    override fun setScaleType(scaleType: ScaleType?) {
        // A null scale type is ignored. savedScaleType is updated at once.
        if (scaleType != null) {
            super.setScaleType(scaleType)
            savedScaleType = scaleType
        }
    }


    /**
     * Tracks one pinch. onScaleBegin captures the drawable and view bounds and the starting focus,
     * onScale applies a clamped scale, onScaleEnd folds the factor into currentScale, and
     * restoreScale returns to scale 1.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var imageRect: RectF? = null
        private var viewRect: RectF? = null
        private var focusX = -1f
        private var focusY = -1f
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Without a drawable the pinch is refused, and the detector sends no scale callbacks
            // for it.
            val drawable: Drawable = drawable ?: return false
            parent?.requestDisallowInterceptTouchEvent(true)
            scaling = true
            MDLog.i("AlbumResultImg", "onScaleBegin")
            val scaleType: ScaleType = getScaleType()
            // The overridden setScaleType records the type it sets, so savedScaleType is written
            // again on the next line to keep the type from before the pinch.
            setScaleType(ScaleType.MATRIX)
            savedScaleType = scaleType
            imageRect = RectF(
                0f, 0f, drawable.intrinsicWidth.toFloat(),
                drawable.intrinsicHeight.toFloat()
            )
            viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            // The focus is fixed at the start, so the whole pinch scales about the point where it
            // began.
            focusX = detector.getFocusX()
            focusY = detector.getFocusY()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            MDLog.i("AlbumResultImg", "onScale")
            // For example, currentScale 1 and a factor of 3 give min(2.5, 3) = 2.5, while a factor
            // of 0.2 gives 0.2, which the next line lifts to 0.5.
            val scale: Float = min(maxScale, currentScale * detector.getScaleFactor())
            //限制最小值
            val targetScale = max(minScale, scale)
            if (imageRect != null && viewRect != null) {
                applyScaleMatrix(imageRect!!, viewRect!!, targetScale, focusX, focusY)
            }
            // Returning false leaves the event unhandled, so the detector keeps accumulating and
            // getScaleFactor stays relative to the pinch start rather than to the last event.
            return false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            MDLog.i("AlbumResultImg", "onScaleEnd")
            currentScale *= detector.scaleFactor
            //限制最大缩放
            currentScale = max(minScale, min(maxScale, currentScale))
            // The new scale is only kept while the detector still reports a pinch in progress;
            // otherwise scale and scale type snap back.
            if (!detector.isInProgress) {
                restoreScale()
            }
        }

        fun restoreScale() {
            currentScale = 1F
            scaling = false
            if (imageRect != null && viewRect != null) {
                applyScaleMatrix(imageRect!!, viewRect!!, 1f, focusX, focusY)
            }
            // Switching back to the saved type makes ImageView lay the drawable out by that type
            // again instead of by the matrix.
            savedScaleType?.let { scaleType = it }
        }
    }

    private fun applyScaleMatrix(
        imageRect: RectF, viewRect: RectF, scale: Float, focusX: Float,
        focusY: Float
    ) {
        // Fits the drawable into the view centred, like fitCenter, then scales about the focus.
        // For example, scale 2 at focus (200, 300) leaves that point fixed and doubles every other
        // point's distance from it.
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER)
        matrix.postScale(scale, scale, focusX, focusY)
        imageMatrix = matrix
        eventListener?.onScaleChanged(scale, width, focusX, height, focusY)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true is needed for GestureDetector to deliver the later scroll and tap
         * callbacks of this gesture.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            MDLog.i("AlbumResultImg", "gesture: onDown")
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            panBy(distanceX, distanceY)
            MDLog.i("AlbumResultImg", "gesture: onScroll")
            return true
        }


        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            MDLog.i("AlbumResultImg", "gesture: onSingleTapUp")
            // Taps are turned into clicks here, because while either mode is on the events do not
            // reach the ImageView's own click handling.
            performClick()
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Receives the view's gestures. onDragProgress and onSlideClose carry the downward distance in
     * pixels, onScaleChanged carries the applied scale with the view size and focus, and onPan
     * carries the scroll deltas.
     */
    interface ImageEventListener {
        fun onSlideClose(distance: Int)
        fun onDragProgress(progress: Int)

        //缩放
        fun onScaleChanged(scale: Float, w: Int, focusX: Float, h: Int, focusY: Float)

        //滑动
        fun onPan(deltaX: Float, deltaY: Float)

    }

    companion object
}
