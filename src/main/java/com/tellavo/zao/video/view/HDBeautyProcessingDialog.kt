/*
 * Shows a centered dialog while HD beauty processing runs: on attach it finds its Callback in the
 * parent fragment or, if there is none, in the host context, and a debounced cancel tap dismisses
 * the dialog before telling that callback.
 */
package com.tellavo.zao.video.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.dialog.BaseDialogFragment
import com.tellavo.zao.util.DebouncedClickListener

/**
 * @Description 高清美颜过程中的弹窗
 */
class HDBeautyProcessingDialog : BaseDialogFragment() {

    private var listener: Callback? = null

    /**
     * When a parent fragment exists, the context is never checked, so a parent that is not a
     * Callback leaves the listener null and cancel only dismisses.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment != null) {
            (parentFragment as? Callback)?.let {
                listener = it
            }
            return
        }
        if (context is Callback) {
            listener = context
        }
    }

    override fun initView(rootView: View?) {
        dialog?.setCanceledOnTouchOutside(false)
        rootView?.findViewById<TextView>(R.id.tvCancelMake)
            ?.setOnClickListener(object : DebouncedClickListener() {

                override fun onDebouncedClick(v: View) {
                    dismiss()
                    listener?.onCancelMake()
                }

            })
    }

    override fun getLayoutId() = R.layout.dialog_hd_beauty_processing

    override fun getGravity() = Gravity.CENTER

    interface Callback {
        fun onCancelMake()
    }
}
