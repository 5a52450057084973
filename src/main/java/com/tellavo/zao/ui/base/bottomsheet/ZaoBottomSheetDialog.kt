/*
 * Bottom sheet dialog that catches an IllegalArgumentException thrown while dispatching a touch
 * event, reports it wrapped in DispatchTouchException through CommonUtil.reportError, and returns
 * false so the event counts as unhandled.
 */
package com.tellavo.zao.ui.base.bottomsheet

import android.content.Context
import android.view.MotionEvent
import com.tellavo.zao.util.CommonUtil
import com.google.android.material.bottomsheet.BottomSheetDialog

open class ZaoBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            CommonUtil.reportError(DispatchTouchException(e))
            false
        }
    }

    class DispatchTouchException(cause: Throwable) : Exception(cause)
}
