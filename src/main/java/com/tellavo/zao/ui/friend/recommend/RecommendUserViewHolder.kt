/*
 * Binds a recommended user into a plain RecyclerView row and turns taps into RecommendItemListener
 * calls. Adding always goes through a BottomRecommendUserDialog, and the listener's onAdd runs
 * only when that dialog is confirmed. When showRemove is set, the row also shows a remove button
 * that calls onIgnore directly, and the whole row becomes tappable.
 */
package com.tellavo.zao.ui.friend.recommend

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.dialog.bottom.BottomRecommendUserDialog
import com.tellavo.zao.util.PlaceholderColors
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.text.FirstWordUtil

class RecommendUserViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tag = "RecommendUserVH"

    private val avatarView: ImageView = requireView(R.id.iv_head)

    private val firstNameView: TextView = requireView(R.id.tv_first_name)

    private val nameView: TextView = requireView(R.id.session_item_user_name)

    private val descView: TextView = requireView(R.id.session_item_message)

    private val addView: TextView = requireView(R.id.recommend_user_btn_add)

    private val removeView: View = requireView(R.id.recommend_user_btn_remove)

    fun bind(showRemove: Boolean, user: User, listener: RecommendItemListener?) {
        if (TextUtils.isEmpty(user.avatar)) {
            ImageLoader.display(ColorDrawable(PlaceholderColors.pickColor(user.userId)), avatarView)

            firstNameView.visibility = View.VISIBLE
            firstNameView.text = FirstWordUtil.getFirstWord(user.name)
        } else {
            firstNameView.visibility = View.GONE

            // A rounded drawable in the user's placeholder color, with a 28dp corner radius, is
            // passed to ImageLoader along with the URL.
            val placeBg = GradientDrawable()
            placeBg.setColor(PlaceholderColors.pickColor(user.userId))
            placeBg.cornerRadius = ViewUtils.dpToPx(28f).toFloat()
            ImageLoader.display(user.avatar, avatarView, placeBg)
        }
        nameView.text = user.name

        if (TextUtils.isEmpty(user.desc)) {
            descView.visibility = View.GONE
        } else {
            descView.visibility = View.VISIBLE
            descView.text = user.desc
        }

        // 添加按钮逻辑
        if (user.status == 1) {
            // Status 1 and 3 disable the button and set the user's relation to 2 during bind.
            addView.isEnabled = false
            addView.setText(R.string.has_request)
            user.setRelation(2)

            addView.setTextColor(itemView.context.resources.getColor(R.color.bg_nick_name))
        } else if (user.status == 3) {
            addView.isEnabled = false
            addView.setText(R.string.has_add)
            user.setRelation(2)

            addView.setTextColor(itemView.context.resources.getColor(R.color.bg_nick_name))
        } else if (user.isFriend || user.hasApplyedFriend()) {
            addView.isEnabled = false
            addView.setText(R.string.has_request)

            addView.setTextColor(itemView.context.resources.getColor(R.color.bg_nick_name))
        } else {
            // The click listener is set only in this branch. A recycled holder keeps it in the
            // other states, but a disabled button delivers no clicks.
            addView.isEnabled = true
            addView.setText(R.string.add)

            addView.setTextColor(itemView.context.resources.getColor(R.color.colorAccent))
            addView.setOnClickListener {
                val context = itemView.context
                // If the context is not a FragmentActivity the tap does nothing, since the dialog
                // needs its supportFragmentManager.
                if (context is FragmentActivity) {
                    BottomRecommendUserDialog.newInstance(user).apply {
                        this.setOnConfirmListener(object :
                            BottomRecommendUserDialog.OnConfirmListener {
                            override fun onConfirm() {
                                // adapterPosition is read when the dialog is confirmed, not at
                                // bind time. It therefore follows moves, and it is
                                // RecyclerView.NO_POSITION if the row was removed in the meantime.
                                listener?.onAdd(user, adapterPosition)
                            }
                        })
                    }.show(context.supportFragmentManager, "ReccomendUserVH")
                }
            }
        }

        // The layout params are edited in place. With the remove button shown, the add button sits
        // flush right; otherwise it gets the horizontal padding as its right margin.
        val params = addView.layoutParams as ViewGroup.MarginLayoutParams
        if (showRemove) {
            removeView.visibility = View.VISIBLE
            // Ignoring skips the dialog and reports the user and current position straight to the
            // listener.
            removeView.setOnClickListener { listener?.onIgnore(user, adapterPosition) }
            params.rightMargin = 0
        } else {
            removeView.visibility = View.GONE
            params.rightMargin = ViewUtils.dimenResToPx(R.dimen.session_item_horizontal_padding)
        }

        itemView.setOnClickListener {
            // Row taps open the dialog only in remove mode; otherwise the listener set here does
            // nothing.
            if (!showRemove) {
                return@setOnClickListener
            }

            val context = itemView.context
            if (context is FragmentActivity) {
                BottomRecommendUserDialog.newInstance(user).apply {
                    this.setOnConfirmListener(object :
                        BottomRecommendUserDialog.OnConfirmListener {
                        override fun onConfirm() {
                            listener?.onAdd(user, adapterPosition)
                        }
                    })
                }.show(context.supportFragmentManager, "ReccomendUserVH")
            }
        }
    }
}
