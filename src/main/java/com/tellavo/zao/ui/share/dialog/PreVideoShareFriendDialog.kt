/*
 * Builds a horizontal list from the users stored in the arguments once the dialog is ready. The
 * share button dismisses the sheet, then calls the listener if one is set.
 */
package com.tellavo.zao.ui.share.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.im.ShareUserModel
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.share.adapter.ShareUserAdapter

/**
 * Previews the users a video will go to. The button hands control back through the listener. The
 * users are kept in the arguments; a sheet the system recreates has no listener.
 */
class PreVideoShareFriendDialog() : RoundBottomSheetDialogFrag() {

    private var listener: ShareFriendListener? = null

    constructor(shareUsers: List<ShareUserModel>, listener: ShareFriendListener) : this() {
        // The list is copied into an ArrayList so it can be stored in the Bundle as a
        // Serializable, under the same key the stranger dialog uses.
        arguments = Bundle().apply { putSerializable("share users", ArrayList(shareUsers)) }
        this.listener = listener
    }

    /**
     * Read from the arguments on each access; arguments!! throws if the sheet was built with the
     * no-arg constructor and never given arguments.
     */
    @Suppress("UNCHECKED_CAST")
    private val shareUsers get() = arguments!!.getSerializable("share users") as List<ShareUserModel>

    private lateinit var strangerRv: RecyclerView
    private lateinit var shareFriendTv: TextView

    override fun getLayoutResId2(): Int = R.layout.dialog_pre_video_share_friend

    override fun initViews() {
        strangerRv = findView(R.id.strangerRv) as RecyclerView
        strangerRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        shareFriendTv = findView(R.id.shareFriendTv) as TextView
    }

    override fun onDialogReady() {
        super.onDialogReady()

        val shareUserAdapter = ShareUserAdapter(shareUsers)
        strangerRv.adapter = shareUserAdapter

        shareFriendTv.setOnClickListener {
            // dismiss runs before onShare, so the callback sees the sheet already closing; with no
            // listener, the tap only dismisses.
            dismiss()
            listener?.onShare()
        }
    }

    interface ShareFriendListener {
        fun onShare()
    }
}
