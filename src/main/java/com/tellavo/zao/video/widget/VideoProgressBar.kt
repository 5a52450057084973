/*
 * Custom view that draws a horizontal progress line in two layers: the cached part first, then the
 * played part on top, each as a fraction of the view's width. Changes to progress or colours only
 * trigger a redraw, and invalidateProgress picks the right call for the current thread. Changes to
 * draggingMode or either width trigger a new layout, because the measured height equals the stroke
 * width in use. draggingMode switches between draggingWidth and playWidth for both the height and
 * the stroke.
 */
package com.tellavo.zao.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.tellavo.zao.R

class VideoProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A fraction of the width, not clamped here; for example, width 400 and progress 0.25 draw a
     * 100 px line.
     */
    var progress = 0.0F
        set(value) {
            field = value
            invalidateProgress()
        }

    var cacheProgress = 0.0F
        set(value) {
            field = value
            invalidateProgress()
        }

    /**
     * Setting the same value again does nothing; a real change needs a new layout because
     * onMeasure reads it.
     */
    var draggingMode = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    var cacheProgressColor = ContextCompat.getColor(context, android.R.color.darker_gray)
        set(value) {
            if (field != value) {
                field = value
                invalidateProgress()
            }
        }

    var playProgressColor = ContextCompat.getColor(context, android.R.color.white)
        set(value) {
            if (field != value) {
                field = value
                invalidateProgress()
            }
        }

    /**
     * Sizes are in pixels and the defaults are 5 px; XML attributes can override them in init.
     */
    var draggingWidth = 5
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    var playWidth = 5
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    init {
        attrs?.also {
            // Values are read by position in the styleable array, each falling back to the current
            // default when the attribute is absent. The array is recycled after use.
            context.obtainStyledAttributes(it, R.styleable.VideoProgressBar).let { array ->
                cacheProgressColor = array.getColor(
                    0,
                    cacheProgressColor
                )
                playProgressColor = array.getColor(
                    2,
                    playProgressColor
                )
                draggingWidth = array.getDimensionPixelSize(
                    1, draggingWidth
                )
                playWidth = array.getDimensionPixelSize(
                    3, playWidth
                )
                array.recycle()
            }
        }
    }

    /**
     * The width follows the parent's spec as usual, but heightMeasureSpec is ignored and the
     * height is always the active stroke width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth = getDefaultSize(
            suggestedMinimumWidth,
            widthMeasureSpec
        )
        setMeasuredDimension(
            defaultWidth,
            if (draggingMode) draggingWidth else playWidth
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint is shared between draws, so it is reset and set up again each time.
        progressPaint.reset()
        progressPaint.color = cacheProgressColor
        progressPaint.style = Paint.Style.FILL
        progressPaint.strokeWidth = if (draggingMode) draggingWidth.toFloat() else playWidth.toFloat()
        // Round caps reach half a stroke width past each end of the line.
        progressPaint.strokeCap = Paint.Cap.ROUND
        val playLineLength = width * cacheProgress
        // Both lines run along the vertical centre from the left edge, and the played line is
        // drawn second so it covers the cached one.
        canvas.drawLine(0F, height / 2.0F, playLineLength, height / 2.0F, progressPaint)
        progressPaint.color = playProgressColor
        val progressLineLength = width * progress
        canvas.drawLine(0F, height / 2.0F, progressLineLength, height / 2.0F, progressPaint)
    }

    /**
     * invalidate() must run on the UI thread; postInvalidate() can be called from any thread and
     * schedules the redraw there.
     */
    private fun invalidateProgress() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    companion object
}
