/*
 * Fades a weakly held view in and fades it out delayMillis later via a main-thread message;
 * cancel() drops the pending fade-out.
 */
package com.tellavo.zao.videoplayer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.tellavo.zao.util.ViewUtils
import java.lang.ref.WeakReference

class ViewAutoHider(
    view: View,
    private val delayMillis: Long
) {

    private val viewRef = WeakReference(view)

    private val handler = Handler(Looper.getMainLooper(),
            Handler.Callback {
                if (it.what == MSG_AUTO_HIDE) hide()
                true
            })

    fun show() {
        val view = viewRef.get() ?: return
        ViewUtils.fadeIn(view)

        // A pending hide is not rescheduled, so repeated show() calls keep the first deadline
        // rather than extending it.
        if (!handler.hasMessages(MSG_AUTO_HIDE)) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, delayMillis)
        }
    }

    fun hide() {
        val view = viewRef.get() ?: return
        ViewUtils.fadeOut(view)
    }

    fun cancel() {
        handler.removeMessages(MSG_AUTO_HIDE)
    }

    companion object {
        private const val MSG_AUTO_HIDE = 16
    }
}
