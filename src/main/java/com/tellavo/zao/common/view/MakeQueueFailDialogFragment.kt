/*
 * Shows a bottom sheet that cannot be cancelled after a queue attempt fails, with a title and
 * description from the MakeQueueInfo and an optional action button. The info travels in the
 * arguments bundle, and onDialogReady labels and shows the action from its vip flag and status.
 * The click handlers dismiss the sheet, then report a VIP queue request or open the VIP payment
 * sheet, and finally report onDismiss.
 */
package com.tellavo.zao.common.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.payment.view.PayForVipFragment
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.DebouncedClickListener

class MakeQueueFailDialogFragment() : RoundBottomSheetDialogFrag() {

    private var listener: FailListener? = null

    constructor(queueInfo: MakeQueueInfo, listener: FailListener) : this() {
        arguments = Bundle().apply { putSerializable("queue info", queueInfo) }
        this.listener = listener
    }

    /**
     * Read from the arguments on each access; missing arguments throw, and a missing entry fails
     * the cast.
     */
    private val queueInfo: MakeQueueInfo get() = arguments!!.getSerializable("queue info") as MakeQueueInfo

    private lateinit var titleView: TextView
    private lateinit var desView: TextView
    private lateinit var closeView: TextView
    private lateinit var queueView: TextView

    override fun getLayoutResId(): Int {
        return R.layout.dialog_make_queue_fail
    }

    override fun isHideable(): Boolean {
        return false
    }

    protected override fun initViews() {
        titleView = findView(R.id.tv_title) as TextView
        desView = findView(R.id.tv_des) as TextView
        closeView = findView(R.id.tv_close) as TextView
        queueView = findView(R.id.tv_queue) as TextView

        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }

    override fun onDialogReady() {
        if (queueInfo.vip) {
            queueView.text = "排队"
        } else {
            queueView.text = "开通会员"
        }

        // The action button appears only when status is 1; any other status leaves just the close
        // button.
        if (queueInfo.status == 1) {
            queueView.visibility = View.VISIBLE
        } else {
            queueView.visibility = View.GONE
        }

        titleView.text = queueInfo.title
        desView.text = queueInfo.desc
    }

    override fun onViewCreatedExtra() {
        closeView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                dismissDialog()
                listener?.onDismiss()
            }
        })

        // Both branches dismiss first and call onDismiss last, so the listener sees a VIP queue
        // request before its dismiss callback. Users without VIP get the payment sheet instead.
        queueView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                dismissDialog()
                if (queueInfo.vip) {
                    listener?.onVipQueue()
                } else {
                    showPayDialog()
                }
                listener?.onDismiss()
            }
        })
    }

    private fun showPayDialog() {
        // Shown through the parent fragment manager under a fixed tag.
        val fragmentManager = parentFragmentManager
        PayForVipFragment.show(null, fragmentManager, PAY_DIALOG_TAG)
    }

    interface FailListener {
        fun onVipQueue()
        fun onDismiss()
    }

    companion object {

        private const val PAY_DIALOG_TAG = "tag_pay"
    }
}
