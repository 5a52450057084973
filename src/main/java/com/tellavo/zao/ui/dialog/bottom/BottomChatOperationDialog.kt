/*
 * Bottom sheet with three chat actions and a cancel: each action dismisses the sheet and then
 * reports to an optional OperationListener, while cancel only dismisses.
 */
package com.tellavo.zao.ui.dialog.bottom

import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

/**
 * The chat menu: remark name, clear the conversation, or block the other user.
 */
class BottomChatOperationDialog : RoundBottomSheetDialogFrag() {

    /**
     * One callback per action; none of them receives the session, so the caller keeps its own
     * context.
     */
    interface OperationListener {
        fun onBlockClicked()
        fun onClearChatClicked()
        fun onRemarkClicked()
    }

    private var session: Session? = null
    private var listener: OperationListener? = null

    companion object {
        @JvmStatic
        fun newInstance(session: Session?): BottomChatOperationDialog {
            // Values go straight into fields, so an instance recreated by the system starts with
            // session and listener null.
            return BottomChatOperationDialog().apply { this.session = session }
        }
    }

    fun setListener(listener: OperationListener?) {
        this.listener = listener
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_bottom_chat_operation

    override fun initViews() {
        findView<TextView>(R.id.bottom_op_remark).setOnClickListener {
            // Dismissal comes first, then the callback; with no listener, the tap only closes the
            // sheet.
            dismiss()
            listener?.onRemarkClicked()
        }
        findView<TextView>(R.id.bottom_op_clear).setOnClickListener {
            dismiss()
            listener?.onClearChatClicked()
        }
        findView<TextView>(R.id.bottom_op_block).setOnClickListener {
            dismiss()
            listener?.onBlockClicked()
        }
        findView<TextView>(R.id.bottom_op_cancel).setOnClickListener { dismiss() }
    }
}
