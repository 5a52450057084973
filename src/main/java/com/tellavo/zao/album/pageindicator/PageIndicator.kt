/*
 * View that draws up to MAX_VISIBLE dots for a ViewPager's pages, white for the selected page and
 * gray for the rest. setViewPager reads the page count once and registers a listener. On each
 * selection the listener moves windowStart so the selected dot stays inside the drawn window, then
 * redraws. moveNext shifts the window on its own, without changing the selection.
 */
package com.tellavo.zao.album.pageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Dots for the pages of a ViewPager. At most [MAX_VISIBLE] dots show at once; the visible window
 * follows the selected page, and [moveNext] scrolls it one page on.
 */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3f * resources.displayMetrics.density
    private val gap = 8f * resources.displayMetrics.density
    private var count = 0
    private var selected = 0
    private var windowStart = 0

    fun setViewPager(viewPager: ViewPager) {
        // The count is read only here, so pages added to the adapter later are not counted until
        // setViewPager runs again.
        count = viewPager.adapter?.count ?: 0
        selected = viewPager.currentItem
        windowStart = 0
        keepSelectedVisible()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected = position
                keepSelectedVisible()
                invalidate()
            }
        })
        invalidate()
    }

    /** Scrolls the visible window of dots one page on. */
    fun moveNext() {
        // The start is clamped to count - MAX_VISIBLE. With 8 pages it stops at 3, showing pages 3
        // to 7. With 4 pages it stays at 0.
        windowStart = minOf(windowStart + 1, maxOf(0, count - MAX_VISIBLE))
        invalidate()
    }

    private fun keepSelectedVisible() {
        if (selected < windowStart) {
            windowStart = selected
        } else if (selected >= windowStart + MAX_VISIBLE) {
            // Slides the window so the selection becomes its last dot. Selecting page 6 with
            // windowStart 0 gives 6 - 5 + 1 = 2, which shows pages 2 to 6.
            windowStart = selected - MAX_VISIBLE + 1
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (radius * 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val visible = minOf(count, MAX_VISIBLE)
        // With one page or none, no dots are drawn at all.
        if (visible <= 1) return
        val total = visible * radius * 2 + (visible - 1) * gap
        // Centres the row of dots: the first centre sits one radius in from the left edge of the
        // centred block.
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in windowStart until windowStart + visible) {
            paint.color = if (i == selected) Color.WHITE else Color.GRAY
            canvas.drawCircle(x, y, radius, paint)
            x += radius * 2 + gap
        }
    }

    companion object {
        const val MAX_VISIBLE = 5
    }
}
