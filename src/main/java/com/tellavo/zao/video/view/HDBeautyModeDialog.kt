/*
 * Shows a centred dialog about 72.8% of the screen wide with cancel and confirm buttons that both
 * close it; only confirm then calls onConfirm on a ConfirmListener picked up when the dialog
 * attaches.
 */
package com.tellavo.zao.video.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.dialog.BaseDialogFragment
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ViewUtils

class HDBeautyModeDialog : BaseDialogFragment() {
    private var listener: ConfirmListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment is preferred, and the host context is checked only when there is none,
        // so a parent that is not a ConfirmListener leaves listener null.
        parentFragment?.let {
            if (it is ConfirmListener) this.listener = it
        } ?: run {
            if (context is ConfirmListener) this.listener = context
        }
    }

    override fun initView(contentView: View?) {
        contentView?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener(object :
            DebouncedClickListener(200) {
            override fun onDebouncedClick(view: View) {
                dismiss()
            }
        })

        contentView?.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener(object :
            DebouncedClickListener(200) {
            override fun onDebouncedClick(view: View) {
                // The listener is called after dismiss is requested, and not at all if none was
                // found at attach time.
                dismiss()
                listener?.onConfirm()
            }
        })
    }

    fun clearWindowPadding() {
        // Has no effect until the dialog and its window exist.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun getDialogWidth(): Int {
        // E.g. a 1080-pixel-wide screen gives 1080 × 0.728 = 786.24, truncated to 786.
        return (ViewUtils.getScreenWidth() * 0.728F).toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_hd_beauty_mode;
    }

    override fun getGravity(): Int {
        return Gravity.CENTER;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
