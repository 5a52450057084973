/*
 * Bottom sheet showing a user's avatar and name with accept and cancel: accept forwards the tap to
 * an optional ClickListener and then dismisses, while cancel only dismisses.
 */
package com.tellavo.zao.ui.dialog.bottom

import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

/**
 * A friend request: shows who asked; the accept button hands the tap to the listener.
 */
class BottomNewFriendDialog : RoundBottomSheetDialogFrag() {

    private var user: User? = null
    private var acceptListener: ClickListener? = null

    companion object {
        @JvmStatic
        fun newInstance(user: User?): BottomNewFriendDialog {
            // The user goes into a field, so an instance recreated by the system has no user to
            // show.
            return BottomNewFriendDialog().apply { this.user = user }
        }
    }

    fun setOnAcceptClickListener(listener: ClickListener?) {
        acceptListener = listener
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_bottom_user

    override fun initViews() {
        ImageLoader.display(user?.avatar, findView<ImageView>(R.id.bottom_user_avatar))
        findView<TextView>(R.id.bottom_user_name).text = user?.name
        val accept = findView<TextView>(R.id.bottom_user_confirm)
        // The label is set in code because BottomRecommendUserDialog uses the same layout and
        // keeps the layout's own text.
        accept.text = "接受"
        accept.setOnClickListener {
            // The listener runs before dismissal and receives the tapped view.
            acceptListener?.onClick(it)
            dismiss()
        }
        findView<TextView>(R.id.bottom_user_cancel).setOnClickListener { dismiss() }
    }
}
