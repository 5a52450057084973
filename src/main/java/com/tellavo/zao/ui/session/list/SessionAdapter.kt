/*
 * Lays out the session screen as one flat list: a friend-request row at position 0, or an
 * empty-state row when there are neither requests nor sessions, then the sessions, then a titled
 * block of recommended users. Every position test works out its bounds from the live sizes of the
 * three lists. Callers that change the lists must notify the adapter; removeSession and
 * updateSession do this themselves. View types are layout ids, which onCreateViewHolder maps to
 * holders and onBindViewHolder fills.
 */
package com.tellavo.zao.ui.session.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.friend.recommend.RecommendItemListener
import com.tellavo.zao.ui.friend.recommend.RecommendUserViewHolder
import com.tellavo.zao.util.ZaoLog
import java.util.ArrayList

class SessionAdapter(
        private val addFriendList: ArrayList<User>,
        private val sessionList: ArrayList<Session>,
        private val recommendList: ArrayList<User>,
        private var recommendCallback: RecommendItemListener?) : RecyclerView.Adapter<BaseViewHolder>() {


    /**
     * Example: 1 request, 3 sessions and 2 recommendations give 3 + 1 + (1 + 2) = 7 rows: the
     * request at 0, sessions at 1–3, the title at 4 and recommendations at 5–6. The title row is
     * counted only when recommendations exist.
     */
    override fun getItemCount(): Int {
        var itemsCount = 0
        itemsCount += if (sessionList.isEmpty()) emptyViewCount() else sessionList.size

        //group title is recommendPosition-1
        itemsCount += newFriendSize()
        if (hasRecommends()) {
            itemsCount += recommendHeaderSize() + recommendList.size
        }

        return itemsCount
    }

    private fun hasRecommends(): Boolean {
        return !recommendList.isEmpty()
    }

    /**
     * At most one row stands for all pending requests, however many there are.
     */
    fun newFriendSize() = if (addFriendList.size > 0) 1 else 0

    private fun isEmptyPosition(position: Int): Boolean {
        return this.sessionList.isEmpty() && this.addFriendList.isEmpty() && position == 0
    }

    /**
     * The empty row appears only when sessions and requests are both empty, so it never shares
     * position 0 with the request row.
     */
    fun emptyViewCount() = if (this.sessionList.size == 0 && this.addFriendList.size == 0) 1 else 0

    private fun isNewFriendsPosition(position: Int): Boolean {
        return position == 0 && newFriendSize() == 1
    }

    private fun isSessionPosition(position: Int): Boolean {
        return !sessionList.isEmpty() && (position >= newFriendSize() + emptyViewCount()) && (position < (sessionList.size + newFriendSize() + emptyViewCount()))
    }

    /**
     * The title comes right after the last session. With no sessions and no requests it follows
     * the empty row at position 1.
     */
    private fun groupTitlePosition(): Int {
        return sessionList.size + newFriendSize() + emptyViewCount()
    }

    private fun isRecommendPosition(position: Int): Boolean {
        return hasRecommends() && position > groupTitlePosition()
    }

    /**
     * The checks run in this order. The empty and request checks both test position 0, but they
     * never hold at the same time.
     */
    override fun getItemViewType(position: Int): Int {
        if (isEmptyPosition(position)) {
            return R.layout.listitem_session_emptyview
        } else if (isNewFriendsPosition(position)) {
            return R.layout.listitem_session_new_friends
        } else if (isSessionPosition(position))
            return R.layout.listitem_session_normal
        else if (groupTitlePosition() == position) {
            return R.layout.listitem_session_group_title
        } else if (isRecommendPosition(position)) {
            return R.layout.listitem_recommend_user_item
        }

        return super.getItemViewType(position)
    }

    // 未匹配到布局类型时使用
    class FallbackViewHolder(
            private val view: View,
            itemView: View
    ) : BaseViewHolder(itemView)

    fun recommendHeaderSize() = 1

    override fun onCreateViewHolder(parent: ViewGroup,
                                 viewType: Int): BaseViewHolder {

        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // viewType is itself a layout resource id, so it is inflated as is.
        val view = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.listitem_recommend_user_item -> {
                RecommendUserViewHolder(view)
            }
            R.layout.listitem_session_emptyview -> {
                EmptyViewHolder(view)
            }
            R.layout.listitem_session_group_title -> {
                TitleViewHolder(view)
            }
            R.layout.listitem_session_new_friends -> {
                NewFriendViewHolder(view)
            }
            R.layout.listitem_session_normal -> {
                SessionViewHolder(view)
            }
            else -> FallbackViewHolder(view, view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            if(holder is NewFriendViewHolder){
                holder.bind(addFriendList, position);
            } else if (holder is SessionViewHolder) {
                holder.bind(this.getSession(position));
            } else if(holder is RecommendUserViewHolder){
                // Subtracting the title index and the one-row header turns the adapter position
                // into a list index. For example, position 5 with the title at 4 gives index 0,
                // and -1 would be the title row itself.
                val posOfRecommendUser = (position - groupTitlePosition() - recommendHeaderSize());
                if (posOfRecommendUser == -1) {
                    ZaoLog.logError("---->>" + "posOfRecommendUser:" + "这种情况一般是需求做了变更，需要特殊处理")
                } else {
                    holder.bind(true,recommendList[posOfRecommendUser],recommendCallback)
                }
            } else if(holder is TitleViewHolder){
                val context = AppDirs.getApplication();
                // The !! throws if AppDirs returns no application.
                val groupHeaderTitle = context!!.resources.getString(R.string.recommend_friend_list_title);
                holder.setTitle(groupHeaderTitle)
            }

    }

    fun getSession(posInAdapter: Int): Session {
        // No empty-row offset is needed, since session rows exist only when the empty row does
        // not.
        return this.sessionList[(posInAdapter - newFriendSize())]
    }

    fun removeSession(position: Int) {
        val sessionIndex = position - newFriendSize()
        if (sessionIndex < 0 || sessionIndex >= sessionList.size) { //sessions.size==0情况也在这里
            return; //新朋友和标题也无法通过这条途径来删除
        }

        this.sessionList.removeAt(sessionIndex)                   //只能在全部的sessions中寻找
        // If this removed the last session and there are no requests, the row count stays the same
        // because the empty row takes this position, so the row is rebound instead of removed.
        if (emptyViewCount() == 1) notifyItemChanged(position) else notifyItemRemoved(position)
    }


    fun updateSession(position: Int, session: Session) {
        // The caller must pass a session row's adapter position; unlike removeSession, there is no
        // range check here.
        this.sessionList[(position - newFriendSize())] = session
        notifyItemChanged(position)
    }

    fun recommendPosition(user: User): Int {
        val index = recommendList.indexOf(user)
        if (index < 0)
            return index

        // An absent user returns -1 unchanged. indexOf finds the user through User equality.
        return index + groupTitlePosition() + recommendHeaderSize()
    }
}
