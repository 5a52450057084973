/*
 * Shows the session tab: one RecyclerView whose adapter reads three lists (new friends, sessions,
 * recommended users), each refilled by the presenter through the View2 callbacks. Loads start from
 * initViews, after a registration broadcast, when the tab is shown again or resumed, and on
 * incoming message events. Three ready flags let refreshIfReady start a new round only after each
 * earlier load has reported back. When the account is not logged in, an inflated login tip takes
 * the list's place.
 */
package com.tellavo.zao.ui.session

import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.message.MessageKeys
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.broadcast.BaseBroadcastReceiver
import com.tellavo.zao.common.IScrollToTop
import com.tellavo.zao.database.repository.SessionRepository
import com.tellavo.zao.im.MessageTextFormatter
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.friend.add.AddFriendActivity
import com.tellavo.zao.ui.friend.recommend.RecommendItemListener
import com.tellavo.zao.ui.session.list.BottomSpaceDecoration
import com.tellavo.zao.ui.session.list.SessionAdapter
import com.tellavo.zao.ui.share.ShareCodeHelper
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.friend.FriendBadge
import com.tellavo.zao.util.message.SessionManager
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.event.model.MessageEvent
import com.growingio.android.sdk.collection.GrowingIO
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTabSessionFragment : BaseFragment(), IScrollToTop, SessionListContract.View2 {

    private lateinit var recyclerView: RecyclerView
    private lateinit var presenter: SessionListPresenterImpl

    /**
     * The adapter holds this list by reference, so callbacks clear and refill it in place rather
     * than reassigning it.
     */
    private val sessions = ArrayList<Session>()

    private var loginTipsView: View? = null

    /**
     * hasResumed tells the first onResume, whose data initViews already loaded, apart from later
     * ones; isResumed is true from onResume until onStop and gates refreshes from message events;
     * hidden mirrors onHiddenChanged.
     */
    private var hasResumed = false
    private var isResumed = false
    private var hidden = false


    private val recommends = ArrayList<User>()
    private val newFriends = ArrayList<User>()

    /**
     * Built when the fragment is constructed, before the presenter exists; the callback's methods
     * only read presenter when a recommendation is clicked.
     */
    private val adapter = SessionAdapter(
        newFriends,
        sessions,
        recommends,
        createRecommendCallback()
    )

    /**
     * Start true so the first refreshIfReady can run. refreshIfReady clears all three together,
     * and each flag is set back to true by its matching show or error callback.
     */
    private var friendsReady = true
    private var sessionsReady = true
    private var recommendsReady = true

    override fun getLayoutId(): Int {
        return R.layout.main_tab_session_frag
    }

    override fun initViews(contentView: View) {
        EventBus.register(this)
        recyclerView = fview(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(BottomSpaceDecoration())
        recyclerView.adapter = adapter


        // The presenter is added as a lifecycle observer, so it receives this fragment's lifecycle
        // events.
        presenter = SessionListPresenterImpl(this)
        lifecycle.addObserver(presenter)

        // The list or login tip is shown first; refreshData checks login again and loads nothing
        // when logged out.
        updateLoginState()
        refreshData()

        // After a registration succeeds, the view switches from the login tip to the list and the
        // first loads are started.
        registerBroadcast(object : BaseBroadcastReceiver() {
            override fun handleIntent(intent: Intent) {
                when (intent.action) {
                    "account.register.success" -> {
                        updateLoginState()
                        refreshData()
                    }
                }
            }
        }, "account.register.success")

        // The clipboard check on long press is wired only when logging is enabled, and it casts
        // the host activity to BaseActivity.
        if (ZaoLog.isEnabled()) {
            fview<View>(R.id.action_add_friend).setOnLongClickListener { v ->
                val activity = activity as BaseActivity
                ShareCodeHelper.checkClipboard(activity)
                true
            }
        }

        findViewAndSetClick<View>(R.id.action_add_friend) {
            startActivity(Intent(context, AddFriendActivity::class.java))
        }

        // showSessionCount checks isActive before writing to this view.
        tvTitle = fview(R.id.tv_title)
    }

    private fun reloadFriends() {
        presenter.loadFriends()
    }

    private fun updateLoginState() {
        val accountManager = AccountManager.getInstance()
        if (!accountManager.isLogin()) {
            if (loginTipsView == null) {
                // A ViewStub can be inflated only once, so the inflated view is kept and reused on
                // later calls.
                loginTipsView = fview<ViewStub>(R.id.login_tips_stub).inflate()
            }
            loginTipsView!!.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            loginTipsView?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    private val TAG = "MainTabSessionFragment"

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (hidden) {
            ZaoLog.logErrorTag(TAG, "---->>MainTabSessionFragment不在前台显示:")
        } else {
            ZaoLog.logErrorTag(TAG, "---->>MainTabSessionFragment切换到前台显示:开始刷新数据")
            refreshIfReady()
        }
    }

    override fun onResume() {
        this.isResumed = true
        super.onResume()
        // The first resume after creation only sets hasResumed, because initViews already loaded
        // data; later resumes refresh unless the tab is hidden.
        if (this.hasResumed && !hidden) {
            refreshIfReady()
        } else {
            this.hasResumed = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Cleared in onStop, not onPause, so message events arriving between pause and stop still
        // refresh.
        this.isResumed = false
    }

    // Starts a new load only when all three previous loads have reported back
    private fun refreshIfReady() {
        // For example, if sessions and recommends have returned but friends have not, friendsReady
        // is false and nothing is reloaded.
        if (friendsReady && sessionsReady && recommendsReady && AccountManager.getInstance().isLogin()) {
            friendsReady = false
            sessionsReady = false
            recommendsReady = false
            refreshData()
        }
    }

    private fun refreshData() {
        val accountManager = AccountManager.getInstance()
        if (accountManager.isLogin()) {
            reloadFriends()
            presenter.loadSessions()
            presenter.loadRecommendUsers()
        }
    }


    /**
     * Marks friends ready even on failure, so the next refreshIfReady is not blocked.
     */
    override fun showUserError(e: Throwable) {
        friendsReady = true
        openUrl(e.message ?: "")
    }

    override fun showUsers(newList: List<User>) {
        friendsReady = true
        newFriends.clear()
        newFriends.addAll(newList)
        updateAdapterIfReady()

        val growingIO = GrowingIO.getInstance()
        // Reports the size of the new-friend list to GrowingIO as a people variable.
        growingIO.setPeopleVariable("friend_count", newList.size)
    }


    private lateinit var tvTitle: TextView

    override fun showSessionCount(count: Int) {
        if (!isActive) {
            return
        }
        // A count of 0 or less uses the title without a number; a count of 3 formats
        // session_tab_title with 3.
        if (count <= 0) {
            tvTitle.text = getString(R.string.session_tab_title2)
        } else {
            tvTitle.text = getString(R.string.session_tab_title, count)
        }
    }

    override fun showSessions(newList: List<Session>) {
        sessionsReady = true
        sessions.clear()
        sessions.addAll(newList)
        updateAdapterIfReady()
    }

    override fun showSessionError(throwable: Throwable) {
        sessionsReady = true
        openUrl(throwable.message ?: "")
    }

    override fun showRecommendUsers(newList: List<User>) {
        recommendsReady = true
        recommends.clear()
        recommends.addAll(newList)
        updateAdapterIfReady()
    }

    override fun onUserFollowed(user: User) {
        // recommendPosition gives a negative value when the user is not in the adapter, so no row
        // is redrawn.
        val position: Int = adapter.recommendPosition(user)
        if (position >= 0) adapter.notifyItemChanged(position)
    }

    /**
     * Notifies after each load returns, since each one replaces the contents of a list the
     * adapter reads.
     */
    private fun updateAdapterIfReady() {
        adapter.notifyDataSetChanged()
    }

    override fun onUserUnfollowed(user: User) {
        val position: Int = adapter.recommendPosition(user)
        ZaoLog.logDebug("REMOVE pos=$position")
        if (position >= 0) {
            // The user is taken out of the shared list before the adapter is notified. When the
            // last recommendation goes, the whole list is redrawn instead of removing one row.
            recommends.remove(user)
            if (recommends.isEmpty()) {
                adapter.notifyDataSetChanged()
            } else {
                adapter.notifyItemRemoved(position)
            }
        }
    }

    /**
     * Takes the session for this id from SessionManager and refreshes the friend badge counts in
     * both cases. A null result removes the row at position; otherwise that row is replaced.
     */
    fun updateSession(sessionId: String, position: Int) {
        val session: Session? = SessionManager.takeSession(sessionId)
        FriendBadge.refreshCounts()
        if (session != null) {
            adapter.updateSession(position, session)
        } else {
            adapter.removeSession(position)
        }
    }

    override fun scrollToTop() {
        // This can be called before initViews has assigned recyclerView, so nothing happens until
        // then.
        if (this::recyclerView.isInitialized) recyclerView.scrollToPosition(0)
    }

    private fun createRecommendCallback(): RecommendItemListener {
        return object : RecommendItemListener {
            override fun onAdd(user: User, position: Int) {
                presenter.addUser(user)
            }

            override fun onIgnore(user: User, position: Int) {
                presenter.ignoreUser(user)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so events keep arriving while only the view
        // is destroyed.
        EventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {

        ZaoLog.logErrorTag(TAG, "---->>onMessageEvent: " + baseEvent.code)

        if (baseEvent is MessageEvent) {

            val momMessage = baseEvent.message

            // For code 1103 the sender's session is marked hidden before the resumed check, so
            // this happens even when the tab is in the background.
            if (baseEvent.code == 1103) {
                val repository = SessionRepository()
                repository.markHidden(MessageKeys.toMsgKey(momMessage.from))
            }

            if (!this.isResumed) {
                ZaoLog.logErrorTag(TAG, "---->>不在前台 不刷新数据: $isResumed")
                return
            }

            ZaoLog.logErrorTag(TAG, "---->>在前台: $isResumed")

            // Calls refreshData directly, without checking or clearing the ready flags.
            if (MessageTextFormatter.isKnownCategory(momMessage.type)) {
                refreshData()
            }

            // Code 1204 also reloads the new-friend list.
            if (baseEvent.code == 1204) {
                reloadFriends()
            }
        }
    }
}
