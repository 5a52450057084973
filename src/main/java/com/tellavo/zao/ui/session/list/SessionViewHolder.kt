package com.tellavo.zao.ui.session.list

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tellavo.zao.R
import com.tellavo.zao.database.repository.OfficialAccountRepository
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.activity.ChatActivity
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.dialog.center.MenuDialog
import com.tellavo.zao.util.PlaceholderColors
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.date.TimeFormatter
import com.tellavo.zao.util.text.FirstWordUtil

/**
 * Session holder
 */
class SessionViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tag = "SessionVH"
    private var avatarView: ImageView = findView(R.id.iv_head) as ImageView
    private var firstNameView: TextView = findView(R.id.tv_first_name) as TextView
    private var nameView: TextView = findView(R.id.session_item_user_name) as TextView
    private var messageView: TextView = findView(R.id.session_item_message) as TextView;
    private var unreadCountView: TextView = findView(R.id.session_item_unread_count) as TextView;
    private var timeView: TextView = findView(R.id.tv_time) as TextView;

    fun bind(session: Session) {
        if (session.user != null) {
            val user = session.user

            // 名字为空时按官方助手处理，把名字和头像换成官方助手的
            if (TextUtils.isEmpty(user!!.name)) {
                val repository = OfficialAccountRepository.getInstance()
                val account = repository.findByUserId(user!!.userId)
                // If no official account matches, the empty name is kept and bound as it is.
                if (account != null) {
                    user.avatar = account.avatar
                    user.name = account.name
                }
            }

            bindUser(user!!)
        }

        val time = TimeFormatter.formatRelativeTime("" + session.lastMsgTime)
        if (!TextUtils.isEmpty(session.lastMsgText)) {
            // The text is trimmed and newlines become spaces so the preview reads as one line. The
            // time gets the " · " separator only when text precedes it.
            var str = session.lastMsgText.trim();
            str = str.replace("\n", " ");
            messageView.text = str
            messageView.visibility = View.VISIBLE
            timeView.text = " · " + time
        } else {
            messageView.visibility = View.GONE
            timeView.text = time
        }

        // A zero or negative count hides the badge.
        if (session.unreadCount > 0) {
            unreadCountView.visibility = View.VISIBLE
            unreadCountView.text = "" + session.unreadCount
        } else {
            unreadCountView.visibility = View.GONE
        }

        itemView.setOnClickListener {
            ChatActivity.start(itemView.context as Activity, session);
        }

        itemView.setOnLongClickListener {
            val sessionId = session.session_id;
            val context = itemView.context
            // The menu is shown only when the context is a FragmentActivity. Returning false
            // leaves the long press unconsumed.
            val menuDialog = MenuDialog.newInstance(sessionId, adapterPosition)
            (context as? FragmentActivity)?.run {
                menuDialog.show(this.supportFragmentManager, "SessionV")
            }
            false
        }
    }


    private fun bindUser(user: User) {
        // Without an avatar, a placeholder keyed on userId shows the first word of the name, or
        // nothing if the name is empty.
        if (TextUtils.isEmpty(user.avatar)) {
            val placeholder = PlaceholderColors.getPlaceholderDrawable(user!!.userId)
            ImageLoader.display(placeholder, avatarView)
            firstNameView.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(user.name)) firstNameView.text = FirstWordUtil.getFirstWord(user.name)
            else firstNameView.text = ""
        } else {
            firstNameView.visibility = View.GONE
            // 8 * 3.5 gives a 28dp corner radius for the placeholder handed to the loader,
            // coloured by userId.
            val corner: Int = ViewUtils.dpToPx(8 * 3.5f)
            val color: Int = PlaceholderColors.pickColor(user!!.userId)
            val placeholder = GradientDrawable().apply {
                setColor(color)
                cornerRadius = corner.toFloat()
            }
            ImageLoader.display(
                user.avatar,
                avatarView,
                placeholder
            )
        }
        // A remark name, when set, takes priority over the user's own name.
        if (TextUtils.isEmpty(user.remarkname)) {
            nameView.text = user.name
        } else {
            nameView.text = user.remarkname
        }
    }
}
