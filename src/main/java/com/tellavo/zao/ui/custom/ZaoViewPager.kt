/*
 * Keeps ViewPager touch handling from crashing. Both touch entry points catch an
 * IllegalArgumentException from the base class, report it wrapped in WrappedTouchException and
 * return false as if the event was not handled.
 */
package com.tellavo.zao.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.tellavo.zao.util.CommonUtil

open class ZaoViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            CommonUtil.reportError(WrappedTouchException(e))
            // Returning false from intercept lets the event continue to the child views instead of
            // the pager claiming the gesture.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            CommonUtil.reportError(WrappedTouchException(e))
            false
        }
    }

    class WrappedTouchException(cause: Throwable) : Exception(cause)
}
