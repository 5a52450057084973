/*
 * Bottom sheet showing a recommended user's avatar and name with confirm and cancel: confirm calls
 * an optional OnConfirmListener and then dismisses, while cancel only dismisses.
 */
package com.tellavo.zao.ui.dialog.bottom

import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

/**
 * Asks the user to confirm adding a recommended user as a friend.
 */
class BottomRecommendUserDialog : RoundBottomSheetDialogFrag() {

    interface OnConfirmListener {
        /**
         * The callback carries no user, so the caller must remember which user it showed.
         */
        fun onConfirm()
    }

    private var user: User? = null
    private var confirmListener: OnConfirmListener? = null

    companion object {
        @JvmStatic
        fun newInstance(user: User?): BottomRecommendUserDialog {
            // The user goes into a field, so an instance recreated by the system has no user to
            // show.
            return BottomRecommendUserDialog().apply { this.user = user }
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        confirmListener = listener
    }

    /**
     * Shares its layout with BottomNewFriendDialog but keeps the layout's confirm text.
     */
    override fun getLayoutResId2(): Int = R.layout.dialog_bottom_user

    override fun initViews() {
        ImageLoader.display(user?.avatar, findView<ImageView>(R.id.bottom_user_avatar))
        findView<TextView>(R.id.bottom_user_name).text = user?.name
        findView<TextView>(R.id.bottom_user_confirm).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
        findView<TextView>(R.id.bottom_user_cancel).setOnClickListener { dismiss() }
    }
}
