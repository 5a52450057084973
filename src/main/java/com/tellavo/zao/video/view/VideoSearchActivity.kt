/*
 * Runs a video search screen with history and recommended terms in a scrolling panel above a
 * two-column result grid. Typing, picking a history entry, tapping a recommended term or opening
 * with a search name all go through search(). search() records new terms at the front of the
 * history and asks VideoSearchPresenterImpl for clips. The presenter answers through
 * showSearchResult, hideLoading and onConfigLoaded, and SubscribePresenter answers through
 * onSubscribed and onUnsubscribed. currentSearch and searchSource hold the active query so that
 * load-more pages repeat it, and the history is saved when the activity is destroyed.
 */
package com.tellavo.zao.video.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.HeaderModel
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.common.EmptyModel
import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.framework.util.ActivityLeakFixer
import com.tellavo.zao.subscribe.adapter.LineItem
import com.tellavo.zao.subscribe.adapter.SubscriptionItem
import com.tellavo.zao.subscribe.adapter.TitleItem
import com.tellavo.zao.subscribe.presenter.SubscribePresenter
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.RecommendAdapter
import com.tellavo.zao.video.adapter.SearchHistoryAdapter
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.contract.FeedContract
import com.tellavo.zao.video.presenter.VideoSearchPresenterImpl
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.listener.CementModelBinder
import com.mm.util.StringUtils2
import com.mm.util.thread.MainThreadExecutor
import android.content.Context
import android.content.Intent
import android.os.Bundle

class VideoSearchActivity : BaseToolbarActivity(), FeedContract.FeedPresenter {
    /**
     * Key for the delayed runnables posted to MainThreadExecutor, so onDestroy can cancel any that
     * are still pending.
     */
    private val tag = "VideoSearchActivity"
    private lateinit var listLayout: LinearLayout
    private lateinit var resultRV: LoadMoreRecyclerView2
    private lateinit var loadingView: LoadingView
    /**
     * Term of the last new search, used to skip a repeat of the same search and to request later
     * pages; it is reset once the input is cleared, so typing the same term again runs a new
     * search.
     */
    private var currentSearch: String? = null
    /**
     * Most recent term first; it is the list given to historyAdapter, and every change here is
     * followed by notifyDataSetChanged.
     */
    private val searchHistory = mutableListOf<String>()
    private lateinit var scrollView: NestedScrollView
    private lateinit var recommendlayout: LinearLayout
    private lateinit var histtoryRv: RecyclerView
    private var recommendRv: RecyclerView? = null
    private lateinit var recommendLine: View
    private lateinit var recommendTitle: TextView
    /**
     * Holds only the goto entries that have a name, in the same order as their names at the head
     * of recommendNames, so a tapped position can index both lists.
     */
    private val recommendConfigs = arrayListOf<SearchConfig.SingleConfig.RecommendWithGoto>()
    /**
     * Named goto entries come first, then the plain recommend strings. With three named goto
     * entries and two plain terms, positions 0 to 2 map to recommendConfigs and positions 3 and 4
     * have no goto.
     */
    private val recommendNames = arrayListOf<String>()
    private val adapter = ItemAdapter()
    private val subscribePresenter = SubscribePresenter(lifecycle, this)
    /**
     * Sent as the origin to the make-video and make-album screens: "search" for typed or history
     * searches, "search_tag" after a recommended-term tap.
     */
    private var fromPage = "search"
    private lateinit var tvHistoryMore: TextView
    private val historyAdapter = SearchHistoryAdapter(
        searchHistory,
        object : SearchHistoryAdapter.HistoryListener {
            override fun onHistoryClick(name: String) {
                editText.setText(name)
                editText.setSelection(name.length)
                fromPage = "search"
                // The history search reuses the source value the presenter stored for this term
                // when it was first searched.
                val count = presenter.getHistoryCount(name)
                search(name, true, count)
            }

            // Hides the more button and divider once two or fewer entries remain, and the whole
            // list when it is empty; nothing here shows them again.
            override fun onHistoryChanged() {
                if (searchHistory.size <= 2) {
                    tvHistoryMore.visibility = View.GONE
                    recommendLine.visibility = View.GONE
                }
                if (searchHistory.size <= 0) {
                    histtoryRv.visibility = View.GONE
                }
            }
        }
    )
    private val recommendAdapter = RecommendAdapter(
        recommendNames,
        object : RecommendAdapter.RecommendClickListener {
            override fun onItemClick(position: Int, value: String) {
                editText.setText(value)
                if (!StringUtils2.isEmpty(value)) {
                    editText.setSelection(value.length)
                }
                fromPage = "search_tag"
                EventTracker.trackVideoSearchTagTap(value)
                var goto: String? = null
                // A position outside recommendConfigs, such as a plain recommend term appended
                // after the goto entries, gives a null goto.
                goto = if (recommendConfigs.size > 0) {
                    if (position >= 0 && position < recommendConfigs.size) {
                        recommendConfigs[position].goto
                    } else {
                        null
                    }
                } else {
                    null
                }
                // A term with a goto routes to its target and closes this screen instead of
                // running a search.
                if (!TextUtils.isEmpty(goto)) {
                    SchemeRouter.goTo(this@VideoSearchActivity, goto)
                    finish()
                    return
                }
                search(value, true, 2)
            }
        }
    )
    /**
     * Source of the current new search, passed again with every load-more request.
     */
    private var searchSource = 0
    private lateinit var presenter: VideoSearchPresenterImpl
    /**
     * bindViews must run first, because applyRecommend and the history setup below write to views.
     * If MainTabVideoFragment already holds a search config it is applied at once. Otherwise the
     * presenter loads it and delivers it later through onConfigLoaded.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.video_search_activity)
        bindViews()
        presenter =
            VideoSearchPresenterImpl(this, lifecycle)
        if (MainTabVideoFragment.getSearchConfig() == null) {
            presenter.loadConfig()
        } else {
            applyRecommend(MainTabVideoFragment.getSearchConfig()!!)
        }
        val history = presenter.searchHistory
        if (history != null && history.isNotEmpty()) {
            histtoryRv.visibility = View.VISIBLE
            // With more than two saved entries the more button is shown, and the divider always
            // takes the same visibility as the button.
            if (history.size > 2) {
                tvHistoryMore.visibility = View.VISIBLE
            } else {
                tvHistoryMore.visibility = View.GONE
            }
            recommendLine.visibility = tvHistoryMore.visibility
            searchHistory.addAll(history)
            historyAdapter.notifyDataSetChanged()
        }
        // Set by start(); a non-empty name fills the input and runs a search at once with source
        // 3.
        val searchName = intent.getStringExtra("searchName")
        if (!TextUtils.isEmpty(searchName)) {
            editText.setText(searchName)
            search(searchName!!, true, 3)
        }
        adapter.addModel(HeaderModel())
        adapter.setEmptyModel(EmptyModel("没有找到匹配内容，试试其他关键字"))
        adapter.addListener(object : CementModelBinder<CementViewHolder>(
            CementViewHolder::class.java
        ) {
            override fun onClick(
                view: View,
                viewHolder: CementViewHolder,
                position: Int,
                rawModel: CementModel<*>
            ) {
                // Clip models open an editor chosen by themeType: 100 opens MakeVideoActivityV2,
                // 103 opens MakeAlbumActivity, and any other value does nothing.
                if (rawModel is ClipItem) {
                    val clip = rawModel.clip
                    if (clip.themeType == 100) {
                        // For list-backed clips the presenter first selects the clip and is then
                        // shared through a static field on MakeVideoActivityV2.
                        if (rawModel.clip.isUseListData) {
                            presenter.selectClip(clip.id!!)
                            MakeVideoActivityV2.sharedPresenter = presenter
                        }
                        MakeVideoActivityV2.start(
                            this@VideoSearchActivity, clip.id!!, fromPage, currentSearch!!,
                            clip.logMap
                        )
                    } else if (clip.themeType == 103) {
                        MakeAlbumActivity.start(
                            this@VideoSearchActivity, clip.id, 0, clip.logMap,
                            fromPage, currentSearch
                        )
                    }
                } else if (rawModel is ThemeAdapter) {
                    val specialParams: MutableMap<String, Any?> =
                        hashMapOf("title" to rawModel.theme.title)
                    specialParams["logmap"] = rawModel.theme.logMap
                    SchemeRouter.goToWithParams(
                        this@VideoSearchActivity, rawModel.theme.gotoX,
                        specialParams as HashMap<String, String>
                    )
                } else if (rawModel is SubscriptionItem) {
                    // Subscription rows have two clickable views. The subscribe button toggles the
                    // follow state through subscribePresenter, which reports back by adapter
                    // position. A tap elsewhere on the row opens the detail screen.
                    if (viewHolder is SubscriptionItem.ItemViewHolder) {
                        if (view == viewHolder.subscribeLayout) {
                            if (rawModel.subscription.isFollowed) {
                                subscribePresenter.unsubscribe(
                                    position,
                                    rawModel.subscription.id
                                )
                            } else {
                                subscribePresenter.subscribe(position, rawModel.subscription.id)
                            }
                        } else if (view == viewHolder.itemView) {
                            SubscribeDetailActivity.start(
                                this@VideoSearchActivity,
                                rawModel.subscription.id
                            )
                        }
                    }
                } else if (rawModel is VideoClipActivityItem) {
                    val specialParams: MutableMap<String, Any?> =
                        hashMapOf("logmap" to rawModel.activityInfo.logMap)
                    SchemeRouter.goToWithParams(
                        this@VideoSearchActivity, rawModel.activityInfo.gotoUrl,
                        specialParams as HashMap<String, String>
                    )
                }
            }

            // Only subscription holders register subscribeLayout, so every other model type
            // receives clicks from its item view alone.
            override fun getClickableViews(viewHolder: CementViewHolder): List<View> {
                return if (viewHolder is SubscriptionItem.ItemViewHolder) {
                    listOf(viewHolder.itemView, viewHolder.subscribeLayout)
                } else {
                    listOf(viewHolder.itemView)
                }
            }
        })
        val layoutManager = GridLayoutManager(this, 2)
        // Header, subscription, title, line and empty rows take the full width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The grid has two spans. Full-width rows use both, and each clip-like row uses one,
            // so for example a header at position 0 is followed by clips laid out two per row.
            override fun getSpanSize(position: Int): Int {
                val item = adapter.getModel(position)
                return if (item is HeaderModel || item is SubscriptionItem
                    || item is TitleItem || item is LineItem || item is EmptyModel
                ) {
                    2
                } else {
                    1
                }
            }
        }
        // Load-more repeats the active term with newSearch false, so search() skips the history
        // and loading steps and only asks for the next page.
        resultRV.setOnLoadMoreListener(object : LoadMoreRecyclerView2.OnLoadMoreListener {
            override fun onLoadMore() {
                search(currentSearch!!, false, searchSource)
            }
        })
        resultRV.layoutManager = layoutManager
        resultRV.adapter = adapter
    }

    private fun bindViews() {
        clearImage = fview(R.id.iv_clear)
        tvCancel = fview(R.id.cancel)
        editText = fview(R.id.video_search_input)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }

            // Non-empty text only shows the clear icon. Empty text clears the results at once, and
            // 100 ms later hides the icon and the result list, brings back the recommend panel and
            // resets currentSearch.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    clearImage.visibility = View.VISIBLE
                } else {
                    adapter.clear()
                    MainThreadExecutor.postDelayed(tag, Runnable {
                        clearImage.visibility = View.GONE
                        listLayout.visibility = View.GONE
                        recommendlayout.visibility = View.VISIBLE
                        currentSearch = ""
                    }, 100L)
                }
            }
        })
        // The keyboard search action falls back to the hint, which applyRecommend fills from the
        // config default, when the input is blank. That hint is written into the field before
        // searching with source 1. Returning false leaves the action unconsumed.
        editText.setOnEditorActionListener(
            TextView.OnEditorActionListener { textView: TextView?, i: Int, keyEvent: KeyEvent? ->
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    var input = editText.text.toString().trim()
                    if (TextUtils.isEmpty(input)) {
                        val hint = editText.hint.toString().trim()
                        if (!TextUtils.isEmpty(hint)) {
                            input = hint
                            editText.setText(input)
                            editText.setSelection(input.length)
                        }
                    }
                    fromPage = "search"
                    search(input, true, 1)
                    EventTracker.trackSearchVideoClip(input)
                }
                false
            })
        editText.requestFocus()
        showSoftKeyboard(editText)
        clearImage.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                // Clearing the text goes through afterTextChanged's empty branch, which resets the
                // screen.
                editText.setText(null)
            }
        })
        tvCancel.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        }
        scrollView = fview(R.id.scrollView)
        recommendlayout = fview(R.id.ll_recommend)
        recommendLine = fview(R.id.line)
        recommendTitle = fview(R.id.recommend_title)
        recommendRv = fview(R.id.recyclerview_recommend)
        histtoryRv = fview(R.id.recyclerview_history)
        tvHistoryMore = fview(R.id.tv_history_more)
        histtoryRv.layoutManager = LinearLayoutManager(this)
        histtoryRv.adapter = historyAdapter
        // Expanding the history hides the more button for the rest of the screen's life, and
        // search() checks isExpanded so it does not show the button again.
        tvHistoryMore.setOnClickListener {
            it.visibility = View.GONE
            historyAdapter.isExpanded = true
        }
        recommendRv!!.layoutManager = GridLayoutManager(this, 4)
        recommendRv!!.adapter = recommendAdapter
        listLayout = fview(R.id.ll_list)
        resultRV = fview(R.id.recyclerview)
        loadingView = fview(R.id.loading_view)
    }

    private lateinit var clearImage: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var editText: EditText

    /**
     * The first page hides the loader, swaps the recommend panel for the result list and replaces
     * the data. Later pages append their items and end the load-more state.
     */
    override fun showSearchResult(list: List<CementModel<*>>,
                                  firstPage: Boolean,
                                  afterCamin: Boolean,
                                  page: Int) {
        if (firstPage) {
            loadingView.toggleLoading(false)
            listLayout.visibility = View.VISIBLE
            recommendlayout.visibility = View.GONE
            adapter.updateDataList(list, afterCamin)
        } else {
            adapter.addDataList(list, afterCamin)
            resultRV.finishLoadMore()
        }
    }

    override fun hideLoading() {
        loadingView.toggleLoading(false)
    }

    /**
     * Returns without change when the config, its video section or both of its recommend lists are
     * missing.
     */
    override fun onConfigLoaded(config: SearchConfig?) {
        if (config == null) {
            return
        }
        val singleConfig = config.video ?: return
        if (singleConfig.recommend == null && singleConfig.recommendWithGotoList == null) {
            return
        }
        applyRecommend(singleConfig)
    }

    /**
     * Appends to the recommend lists rather than replacing them. The config default becomes the
     * input hint, and the title text is replaced only when the config gives one.
     */
    private fun applyRecommend(singleConfig: SearchConfig.SingleConfig) {
        if (singleConfig.recommend == null && singleConfig.recommendWithGotoList == null) {
            return
        }
        editText.hint = singleConfig.default
        recommendTitle.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(singleConfig.title)) {
            recommendTitle.text = singleConfig.title
        }
        singleConfig.recommendWithGotoList?.forEach { searchWord ->
            if (!TextUtils.isEmpty(searchWord.name)) {
                recommendNames.add(searchWord.name!!)
            }
        }
        singleConfig.recommendWithGotoList?.let { list ->
            recommendConfigs.addAll(list.filter { !TextUtils.isEmpty(it.name) })
        }
        singleConfig.recommend?.let { recommendNames.addAll(it) }
        recommendAdapter.notifyDataSetChanged()
    }

    /**
     * An empty input is ignored, and a new search equal to currentSearch only hides the keyboard.
     * A new search shows the loader and stores the term and source. A term not yet in history is
     * also counted by the presenter, inserted at the front and scrolled into view. For example,
     * history [a, b] plus a search for c gives [c, a, b], and that third entry shows the more
     * button unless the list is already expanded. A term already in history keeps its place.
     */
    private fun search(input: String, newSearch: Boolean, source: Int) {
        if (TextUtils.isEmpty(input)) {
            return
        }
        if (newSearch && TextUtils.equals(currentSearch, input)) {
            ViewUtils.hideSoftInput(this@VideoSearchActivity)
            return
        }
        if (newSearch) {
            loadingView.toggleLoading(true)
            currentSearch = input
            searchSource = source
            if (!searchHistory.contains(currentSearch!!)) {
                presenter.putHistoryCount(currentSearch!!, searchSource)
                histtoryRv.visibility = View.VISIBLE
                searchHistory.add(0, currentSearch!!)
                historyAdapter.notifyDataSetChanged()
                if (searchHistory.size > 2 && !historyAdapter.isExpanded) {
                    tvHistoryMore.visibility = View.VISIBLE
                    recommendLine.visibility = View.VISIBLE
                }
                scrollView.smoothScrollTo(0, 0)
            }
        }
        // Runs for both new searches and load-more pages; results come back through
        // showSearchResult.
        presenter.searchClips(input, newSearch, source)
        ViewUtils.hideSoftInput(this@VideoSearchActivity)
    }

    /**
     * Marks the subscription at the reported position as followed and posts an event carrying its
     * id and true. Any model found at that position is redrawn.
     */
    override fun onSubscribed(position: Int) {
        val item = adapter.getModel(position) ?: return
        run {
            if (item is SubscriptionItem) {
                item.subscription.setFollowed(1)
                EventBus.post(
                    BaseEvent(
                        13,
                        Pair(item.subscription.id, true)
                    )
                )
            }
            adapter.notifyModelChanged(item)
        }
    }

    /**
     * Mirror of onSubscribed: marks the subscription as not followed and posts its id with false.
     */
    override fun onUnsubscribed(position: Int) {
        val item = adapter.getModel(position) ?: return
        run {
            if (item is SubscriptionItem) {
                item.subscription.setFollowed(0)
                EventBus.post(
                    BaseEvent(
                        13,
                        Pair(item.subscription.id, false)
                    )
                )
            }
            adapter.notifyModelChanged(item)
        }
    }

    /**
     * The history is handed to the presenter before super.onDestroy runs, and any pending reset
     * runnable from afterTextChanged is cancelled.
     */
    override fun onDestroy() {
        presenter.saveSearchHistory(searchHistory)
        super.onDestroy()
        ActivityLeakFixer.fix(this)
        MainThreadExecutor.cancel(tag)
    }

    companion object {
        /**
         * Opens the screen with a search name that onCreate searches for immediately when it is
         * not empty.
         */
        fun start(context: Context, searchName: String) {
            val intent = Intent(context, VideoSearchActivity::class.java)
            intent.putExtra("searchName", searchName)
            context.startActivity(intent)
        }
    }
}
