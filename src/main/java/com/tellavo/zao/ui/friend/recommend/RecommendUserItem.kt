/*
 * Binds one recommended user into a row of a cement-based list. The row shows an avatar or a
 * colored initial, the name, an optional description, and an add button whose state depends on the
 * user. Holders are created by the creator returned from getChangeCallback, and each item is
 * labeled by user id. Unlike RecommendUserViewHolder, bind here wires no click listeners and does
 * not touch the remove button.
 */
package com.tellavo.zao.ui.friend.recommend

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.PlaceholderColors
import com.tellavo.zao.util.text.FirstWordUtil
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class RecommendUserItem(val user: User) : BaseRecyclerItem<RecommendUserItem.ViewHolder>() {

    /**
     * Looks up its child views once per holder, so bind only sets values.
     */
    inner class ViewHolder(itemView: View) : CementViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_head)
        val firstNameView: TextView = itemView.findViewById(R.id.tv_first_name)
        val nameView: TextView = itemView.findViewById(R.id.session_item_user_name)
        val descView: TextView = itemView.findViewById(R.id.session_item_message)
        val addView: TextView = itemView.findViewById(R.id.recommend_user_btn_add)
        private val removeView: View = itemView.findViewById(R.id.recommend_user_btn_remove)
    }

    override fun getChangeCallback(): CementAdapter.IViewHolderCreator<ViewHolder> {
        return object : CementAdapter.IViewHolderCreator<ViewHolder> {
            override fun create(view: View): ViewHolder {
                return ViewHolder(view)
            }
        }
    }

    /**
     * Uses the same row layout as RecommendUserAdapter.
     */
    override fun getLayout(): Int = R.layout.listitem_recommend_user_item

    /**
     * The user id is the label, so two items for the same user share one label.
     */
    override fun getLabel(): String {
        return user.userId
    }

    override fun bind(holder: ViewHolder) {
        // With no avatar URL, a color picked from the user id fills the avatar, and the first word
        // of the name is shown over it.
        if (TextUtils.isEmpty(user.avatar)) {
            ImageLoader.display(ColorDrawable(PlaceholderColors.pickColor(user.userId)), holder.avatarView)

            holder.firstNameView.visibility = View.VISIBLE
            holder.firstNameView.text = FirstWordUtil.getFirstWord(user.name)
        } else {
            holder.firstNameView.visibility = View.GONE

            ImageLoader.display(user.avatar, holder.avatarView)
        }
        holder.nameView.text = user.name

        // An empty or null description hides the line instead of leaving a blank gap.
        if (TextUtils.isEmpty(user.desc)) {
            holder.descView.visibility = View.GONE
        } else {
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = user.desc
        }

        // 添加按钮逻辑
        if (user.status == 1) {
            // Status 1 and 3 disable the button and also set the user's relation to 2 as a side
            // effect of binding; status 1 shows has_request and status 3 shows has_add.
            holder.addView.isEnabled = false
            holder.addView.setText(R.string.has_request)
            user.setRelation(2)

            holder.addView.setTextColor(holder.itemView.context.resources.getColor(R.color.bg_nick_name))
        } else if (user.status == 3) {
            holder.addView.isEnabled = false
            holder.addView.setText(R.string.has_add)
            user.setRelation(2)

            holder.addView.setTextColor(holder.itemView.context.resources.getColor(R.color.bg_nick_name))
        } else if (user.isFriend || user.hasApplyedFriend()) {
            // Otherwise, friends and users already applied to show has_request, but their relation
            // is left unchanged.
            holder.addView.isEnabled = false
            holder.addView.setText(R.string.has_request)

            holder.addView.setTextColor(holder.itemView.context.resources.getColor(R.color.bg_nick_name))
        } else {
            // Only this branch enables the button and uses the accent color.
            holder.addView.isEnabled = true
            holder.addView.setText(R.string.add)

            holder.addView.setTextColor(holder.itemView.context.resources.getColor(R.color.colorAccent))
        }
    }
}
