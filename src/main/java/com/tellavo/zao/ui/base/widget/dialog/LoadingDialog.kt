/*
 * A Dialog whose only content is a LoadingView on a transparent window; show and dismiss start and
 * stop the spinner before delegating to Dialog. The companion's showLoading builds and shows one
 * in a single call and returns it so the caller can dismiss it later.
 */
package com.tellavo.zao.ui.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.tellavo.zao.ui.base.widget.LoadingView

class LoadingDialog(context: Context?, cancelable: Boolean, listener: DialogInterface.OnCancelListener? = null) :
    Dialog(context, cancelable, listener) {

    private var loadingView = LoadingView(context, null)

    init {
        setContentView(loadingView)
        // The transparent background leaves only the spinning icon visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show() {
        loadingView.toggleLoading(true)
        super.show()
    }

    override fun dismiss() {
        loadingView.toggleLoading(false)
        super.dismiss()
    }

    companion object {
        fun showLoading(context: Context, cancelable: Boolean, listener: DialogInterface.OnCancelListener? = null): LoadingDialog {
            return LoadingDialog(context, cancelable, listener).apply {
                show()
            }
        }
    }
}
