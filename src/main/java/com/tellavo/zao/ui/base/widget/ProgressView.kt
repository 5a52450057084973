/*
 * A View that fills a rectangle from its left edge in proportion to a 0–100 progress value, in the
 * accent color unless setProgressColor changes it; setProgress clamps the value and redraws.
 */
package com.tellavo.zao.ui.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.tellavo.zao.R

class ProgressView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0

    init {
        paint.color = context!!.resources.getColor(R.color.colorAccent)
        if (isInEditMode) {
            // Draws half filled in the layout editor preview so the bar can be seen there.
            progress = 50
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // For example, progress 25 on a 400px wide view draws a bar 100px wide.
        val realWidth: Float = progress / 100F * width
        canvas?.drawRect(0F, 0F, realWidth, height.toFloat(), paint)
    }

    fun setProgressColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        if (this.progress < 0) {
            this.progress = 0
        }
        if (this.progress > 100) {
            this.progress = 100
        }
        invalidate()
    }
}
