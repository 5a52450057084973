/*
 * Holds the empty-state row; its button starts AddFriendActivity from the row view's own context.
 */
package com.tellavo.zao.ui.session.list

import android.content.Intent
import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.friend.add.AddFriendActivity

class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {
    init {
        findView(R.id.session_empty_view_btn_ok).setOnClickListener {
            val context = itemView.context
            context.startActivity(Intent(context, AddFriendActivity::class.java))
        }
    }
}
