/*
 * Fills the single friend-request row at the top of the session list. It shows the first request's
 * sender name and relative time, and takes the unread badge from FriendBadge. A tap sends the
 * whole list to the server, clears the badge, then opens NewFriendActivity.
 */
package com.tellavo.zao.ui.session.list

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.database.repository.FriendRequestSender
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.activity.NewFriendActivity
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.date.TimeFormatter
import com.tellavo.zao.util.friend.FriendBadge
import java.util.ArrayList

class NewFriendViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private var messageView: TextView
    private var unreadCountView: TextView

    init {
        messageView = findView(R.id.session_item_message) as TextView;
        unreadCountView = findView(R.id.session_item_unread_count) as TextView;
    }

    fun bind(addFriendList: ArrayList<User>, position: Int) {
        // The badge number comes from FriendBadge, not from the list size, so the two can differ.
        val unreadCount=FriendBadge.getUnreadCount();
        // With an empty list this returns before touching any view or listener.
        if (addFriendList.size < 1)
            return
        val user = addFriendList.get(0)

        val time = TimeFormatter.formatRelativeTime("" + user.time)
        messageView.text = user.name + "添加你为好友" + " . " + time

        if (unreadCount > 0) {
            unreadCountView.visibility = View.VISIBLE
            unreadCountView.text = "" + unreadCount
        } else {
            unreadCountView.visibility = View.GONE
        }

        // A new listener is set on each bind, so it always uses the list passed most recently. It
        // casts the context to Activity, so the row must sit in an Activity.
        itemView.setOnClickListener {
            FriendRequestSender().sendToServer(addFriendList)
            FriendBadge.clearUnread()
            NewFriendActivity.start(itemView.context as Activity, addFriendList)
        }
    }
}
