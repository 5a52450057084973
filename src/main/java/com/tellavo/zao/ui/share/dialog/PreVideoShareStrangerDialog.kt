/*
 * Reads the users from the arguments when the dialog is ready and shows them through
 * ShareUserAdapter in a horizontal list.
 */
package com.tellavo.zao.ui.share.dialog

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.im.ShareUserModel
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.share.adapter.ShareUserAdapter

/**
 * Read-only horizontal preview of the given users. Unlike the friend dialog, it has no action
 * button. The users are kept in the arguments.
 */
class PreVideoShareStrangerDialog() : RoundBottomSheetDialogFrag() {

    constructor(shareUsers: List<ShareUserModel>) : this() {
        // Copied into an ArrayList so the list can be stored as a Serializable; without this
        // constructor the arguments stay null and the shareUsers getter throws on its !!.
        arguments = Bundle().apply { putSerializable("share users", ArrayList(shareUsers)) }
    }

    @Suppress("UNCHECKED_CAST")
    private val shareUsers get() = arguments!!.getSerializable("share users") as List<ShareUserModel>

    private lateinit var strangerRv: RecyclerView

    override fun getLayoutResId2(): Int = R.layout.dialog_pre_video_share_stranger

    override fun initViews() {
        strangerRv = findView(R.id.strangerRv) as RecyclerView
        strangerRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    override fun onDialogReady() {
        super.onDialogReady()
        val shareUserAdapter = ShareUserAdapter(shareUsers)
        strangerRv.adapter = shareUserAdapter
    }
}
