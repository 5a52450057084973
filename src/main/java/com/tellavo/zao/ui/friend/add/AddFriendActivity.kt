/*
 * Runs the add-friend screen, which switches between a recommended-user list and a search-result
 * list that share one title view. Typing a keyword and pressing the keyboard's search action asks
 * the friend presenter to search, and its results arrive through showItems. Recommendations arrive
 * through showRecommendUsers. Follow, subscribe and share actions go out to three presenters,
 * whose callbacks update the matching list rows in place. The visibility of the two RecyclerViews
 * is the mode state that showListMode, showRecommendUsers and the text watcher all read and
 * change.
 */
package com.tellavo.zao.ui.friend.add

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import com.tellavo.zao.R
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.subscribe.adapter.SubscriptionItem
import com.tellavo.zao.subscribe.presenter.SubscribePresenter
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.dialog.bottom.BottomRecommendUserDialog
import com.tellavo.zao.ui.friend.recommend.RecommendItemListener
import com.tellavo.zao.ui.friend.recommend.RecommendUserAdapter
import com.tellavo.zao.ui.friend.recommend.RecommendUserItem
import com.tellavo.zao.ui.share.WeChatShareHelper
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.dialog.ManualShareDialog
import com.tellavo.zao.ui.share.presenter.InviteFriendPresenterImpl
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.installedapp.PackageChecker
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.listener.CementModelBinder

class AddFriendActivity : BaseToolbarActivity(), AddFriendContract.View,
    ShareDialogContract.ShareWaysView {


    private lateinit var tvCancel: TextView
    private lateinit var searchEdit: EditText
    private lateinit var listTitleView: TextView
    private lateinit var searchRV: RecyclerView
    private lateinit var recommendRV: RecyclerView
    private lateinit var rootLayout: LinearLayout
    private lateinit var inviteFriendLayout: LinearLayout
    /**
     * Set on the first showListMode call, so focus and the soft keyboard are requested only once
     * per activity, whichever mode that first call selects.
     */
    private var keyboardShown = false
    /**
     * The same list instance is handed to recommendAdapter, so bindUserList and onUserUnfollowed
     * change it in place and then notify the adapter.
     */
    private val userList = arrayListOf<User>()
    /**
     * Add and ignore taps on recommended rows go to createRecommendListener, which passes the user
     * to the friend presenter.
     */
    private val recommendAdapter = RecommendUserAdapter(true, userList, createRecommendListener())
    private val searchAdapter = ItemAdapter()

    private val friendPresenter = AddFriendPresenterImpl(this)
    private val sharePresenter = InviteFriendPresenterImpl(this)
    private val subscribePresenter = SubscribePresenter(lifecycle, this)

    /**
     * This screen shares no gif or video, so the share contract gets null for both.
     */
    override fun getShareGif(): Gif? = null
    override fun getShareVideo(): Video? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_friend_activity)
        initViews()
    }

    override fun initViews() {
        initToolbar()
        rootLayout = fview(R.id.root_layout)
        tvCancel = fview(R.id.tv_cancel)
        // Cancel hides the keyboard, hides itself and drops focus; the text and the current list
        // mode are left as they are.
        tvCancel.setOnClickListener(object :ClickListener(){
            override fun onClick(v: View) {
                KeyboardUtil.hideKeyboard(searchEdit)
                tvCancel.visibility = View.GONE
                searchEdit.clearFocus()
            }
        })
        searchEdit = fview(R.id.search_edit_text)
        // Cancel is shown whenever the field gains focus and hidden only by its own click.
        searchEdit.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    tvCancel.visibility = View.VISIBLE
                }
            }
        }
        searchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed first, so "  abc " searches "abc" and a field holding only
                // spaces starts no search.
                val keyword = searchEdit.text.toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    friendPresenter.search(keyword)
                }
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field returns to the recommend list. Old search results stay in
                // searchAdapter, hidden, until the next switch to search mode clears them.
                if (s == null || TextUtils.isEmpty(s)) {
                    showListMode(true)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        listTitleView = fview(R.id.add_friend_list_title)

        searchRV = fview(R.id.recyclerview_search_result)
        searchRV.layoutManager = LinearLayoutManager(this)

        recommendRV = fview(R.id.recyclerview_recommend)
        recommendRV.layoutManager = LinearLayoutManager(this)


        inviteFriendLayout = fview(R.id.inviteFriendLayout)


        /**
         * Presenter
         */
        lifecycle.addObserver(friendPresenter)

        // 加载推荐好友
        friendPresenter.loadRecommendUsers()

        /**
         * 分享
         */

        sharePresenter.onClose()

        /**
         * 订阅监听
         */
        searchAdapter.setListener(object : CementModelBinder<CementViewHolder>(CementViewHolder::class.java) {
            // Only the views listed here report clicks to onClick: the whole row plus the
            // subscribe area or the add button, depending on the holder type.
            override fun getClickableViews(viewHolder: CementViewHolder): List<View> {
                return when (viewHolder) {
                    is SubscriptionItem.ItemViewHolder ->
                        listOf(viewHolder.itemView,viewHolder.subscribeLayout)
                    is RecommendUserItem.ViewHolder ->
                        listOf(viewHolder.itemView, viewHolder.addView)
                    else -> listOf(viewHolder.itemView)
                }
            }

            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: CementModel<*>) {
                when (rawModel) {
                    is SubscriptionItem -> {
                        if(viewHolder is SubscriptionItem.ItemViewHolder) {
                            when (view) {
                                viewHolder.subscribeLayout -> {
                                    // The current followed flag picks the action, and the position
                                    // is passed so onSubscribed or onUnsubscribed can find the row
                                    // again.
                                    if (rawModel.subscription.isFollowed) {
                                        subscribePresenter.unsubscribe(position, rawModel.subscription.id)
                                    } else {
                                        subscribePresenter.subscribe(position, rawModel.subscription.id)
                                    }
                                }
                                viewHolder.itemView -> {
                                    SubscribeDetailActivity.start(this@AddFriendActivity,rawModel.subscription.id)
                                }
                            }
                        }

                    }
                    is RecommendUserItem -> {
                        // A recommended user found by search opens the confirm dialog only from
                        // its add button. A tap elsewhere on the row does nothing.
                        if(viewHolder is RecommendUserItem.ViewHolder && view ==  viewHolder.addView) {
                            showRecommendUserDialog(rawModel.user)
                        }
                    }
                }
            }

        })

        searchRV.layoutManager = LinearLayoutManager(this)
        // Search results are shown through searchAdapter, whose click binder is set above.
        searchRV.adapter = searchAdapter

    }

    /**
     * Any result list, even an empty one, forces search mode and shows the title.
     */
    override fun showItems(list: List<CementModel<*>>) {
        showListMode(false)
        searchAdapter.clear()
        searchAdapter.addAll(list)
        listTitleView.visibility = View.VISIBLE
    }

    override fun showRecommendUsers(dataList: List<User>) {
        // Recommendations that arrive while search results are visible are dropped, not stored, so
        // they appear only if loaded again later.
        if (searchRV.visibility == View.VISIBLE) return // 当前显示搜索内容
        bindUserList(dataList, userList, recommendRV, recommendAdapter)
        showListMode(true)
    }

    /**
     * Each branch acts only when its target list is hidden, so calling it again for the mode
     * already shown changes no views.
     */
    private fun showListMode(recommendListMode: Boolean) {
        if (recommendListMode) {
            if (recommendRV.visibility != View.VISIBLE) {
                // 切换到推荐列表模式
                listTitleView.setText(R.string.recommend_friend_list_title)
                recommendRV.visibility = View.VISIBLE
                searchRV.visibility = View.GONE
            }
        } else {
            if(searchRV.visibility != View.VISIBLE) {
                // 切换到搜索列表模式
                // 先清除旧数据
                searchAdapter.clear()
                searchAdapter.notifyDataSetChanged()
                listTitleView.setText(R.string.search_friend_list_title)
                recommendRV.visibility = View.GONE
                searchRV.visibility = View.VISIBLE
            }
        }
        if (!keyboardShown) {
            keyboardShown = true
            searchEdit.requestFocus()
            showSoftKeyboard(searchEdit)
        }
    }

    /**
     * The adapter is attached again on each bind. INVISIBLE, not GONE, hides the title for an
     * empty list, so its space stays in the layout.
     */
    private fun bindUserList(dataList: List<User>, userList: ArrayList<User>, recyclerView: RecyclerView, dataAdapter: RecommendUserAdapter) {

        userList.clear()
        userList.addAll(dataList)
        dataAdapter.notifyDataSetChanged()
        recyclerView.adapter = dataAdapter

        listTitleView.setVisibility(if (dataList.isEmpty()) View.INVISIBLE else View.VISIBLE)
    }

    override fun onUserFollowed(user: User) {
        // The row is found through User equality. Its status is not set here, so the adapter reads
        // it from the shared user object.
        val recommendUserIndex = userList.indexOf(user)
        if (recommendUserIndex >= 0) {
            recommendAdapter.notifyItemChanged(recommendUserIndex)
        }

        // 更新搜索列表中相同的用户
        searchAdapter.dataList.forEach { model ->
            if (model is RecommendUserItem && TextUtils.equals(model.user.userId, user.userId)) {
                model.user.status = 1
                searchAdapter.notifyModelChanged(model)
                return
            }
        }
    }

    override fun onUserUnfollowed(user: User) {
        // The removal index is taken from the shared list, so removing the entry and notifying
        // that same index keeps adapter and data in step.
        val index = userList.indexOf(user)
        if (index >= 0) {
            userList.removeAt(index)
            recommendAdapter.notifyItemRemoved(index)
        }
    }

    /**
     * Both actions pass only the user to the presenter. The position argument is not used.
     */
    private fun createRecommendListener(): RecommendItemListener = object : RecommendItemListener {

        override fun onAdd(user: User, position: Int) {
            friendPresenter.addUser(user)
        }

        override fun onIgnore(user: User, position: Int) {
            friendPresenter.ignoreUser(user)
        }
    }

    override fun getHostActivity(): Activity? = this

    override fun showShareDialog(shareWayType: String, title: String?, content: String?) {
        ManualShareDialog(this).apply {
            showShare(shareWayType, title, content)
        }.show()
    }

    /**
     * An empty list leaves the whole invite block as it is. Ways with other type strings are
     * skipped, and buttons whose type is absent keep their layout visibility.
     */
    override fun showShareWays(wayModels: List<ShareWayModel>) {
        if (wayModels.isNotEmpty()) {
            inviteFriendLayout.visibility = View.VISIBLE

            wayModels.forEach {
                when (it.type) {
                    "qq" -> {
                        // The QQ and WeChat buttons are shown only when the app is installed,
                        // while copy-link is always shown once listed.
                        val isQQInstalled = PackageChecker.isQqInstalled(AppDirs.getApplication())
                        fview<View>(R.id.add_friend_by_qq, View.OnClickListener {
                            // Each button makes the same share call and differs only in the way
                            // string.
                            friendPresenter.share("", "add_friend", "qq", false, null)
                        }).run {
                            visibility = if (isQQInstalled) View.VISIBLE else View.GONE
                        }
                    }
                    "weixin" -> {
                        val isWechatInstalled = WeChatShareHelper.isWxInstalled
                        fview<View>(R.id.add_friend_by_weixin, View.OnClickListener {
                            friendPresenter.share("", "add_friend", "weixin", false, null)
                        }).run {
                            visibility = if (isWechatInstalled) View.VISIBLE else View.GONE
                        }
                    }
                    "copy_link" -> {
                        fview<View>(R.id.add_friend_by_copy, View.OnClickListener {
                            friendPresenter.share("", "add_friend", "copy_link", false, null)
                        }).run {
                            visibility = View.VISIBLE
                        }
                    }

                }
            }


        }
    }


    /**
     * A null model at that position means nothing is updated. Non-subscription rows are still
     * refreshed.
     */
    override fun onSubscribed(position: Int) {
        // 点击位置
        val model = searchAdapter.getModel( position)
        model?.let {
            if(model is SubscriptionItem){
                // The flag on the row model is changed locally, and an event carrying the
                // subscription id and true is posted for listeners elsewhere.
                model.subscription.setFollowed(1)  // 更改订阅数据的状态
                val pair = Pair(model.subscription.id, true)
                EventBus.post(BaseEvent(13, pair))
            }

            searchAdapter.notifyModelChanged(it)
        }
    }

    override fun onUnsubscribed(position: Int) {
        val model = searchAdapter.getModel(position)
        model?.let {

            if(model is SubscriptionItem){
                // Mirrors onSubscribed, with flag 0 and false in the posted pair.
                model.subscription.setFollowed(0) // 更改订阅数据的状态
                val pair = Pair(model.subscription.id, false)
                EventBus.post(BaseEvent(13, pair))
            }

            searchAdapter.notifyModelChanged(it)

        }
    }

    /**
     * Confirming the dialog adds the user through the same presenter call as a recommended row's
     * add action.
     */
    private fun showRecommendUserDialog(user: User) {
        val dialog = BottomRecommendUserDialog.newInstance(user)
        dialog.setOnConfirmListener(object : BottomRecommendUserDialog.OnConfirmListener {
            override fun onConfirm() {
                friendPresenter.addUser(user)

            }

        })

        dialog.show(supportFragmentManager, "ReccomendUserVH")
    }

    override fun onBackPressed() {
        // The keyboard is hidden before the activity handles back.
        KeyboardUtil.hideKeyboard(searchEdit)
        super.onBackPressed()
    }

}
