/*
 * Screen for searching GIF clips. A text field, a list of past searches and a four-column grid of
 * recommended tags each start a search. Results appear in an embedded MakeGifFragment that begins
 * hidden. onCreate first binds views in onRequestBegin, then builds the presenter, applies the
 * search config, either cached by MainTabGifFragment or loaded through the presenter into
 * onConfigLoaded, and fills the history. search() records new keys and asks the presenter, and
 * results come back through showClips. Clearing the text hides the fragment and brings the
 * recommendations back, and the history is saved in onDestroy.
 */
package com.tellavo.zao.gif.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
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
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.gif.contract.GifContract
import com.tellavo.zao.gif.presenter.GifSearchPresenterImpl
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.adapter.RecommendAdapter
import com.tellavo.zao.video.adapter.SearchHistoryAdapter
import com.mm.util.thread.MainThreadExecutor

/**
 * Serves as the view that the presenter reports to, and as the listener of the hosted
 * MakeGifFragment.
 */
class GifSearchActivity : BaseToolbarActivity(), GifContract.GifViewContract, MakeGifFragment.MakeGifListener {
    private lateinit var presenter: GifSearchPresenterImpl
    private lateinit var editText: EditText
    private lateinit var clearImage: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var scrollView: NestedScrollView
    private lateinit var recommendlayout: LinearLayout
    private lateinit var histtoryRv: RecyclerView
    private lateinit var tvHistoryMore: TextView
    private var recommendRv: RecyclerView? = null
    private lateinit var recommendLine: View
    private lateinit var recommendTitle: TextView
    private lateinit var emptyView: View
    private lateinit var fragment: MakeGifFragment
    private lateinit var loadingView: LoadingView

    /**
     * Holds the last key searched, so search() skips a repeat of the same key. The text watcher
     * resets it to "" once the field empties, so that key can run again.
     */
    private var query: String? = null
    /**
     * Newest first, and it is the list handed to historyAdapter, so changes here show once the
     * adapter is notified. It is written back through the presenter in onDestroy.
     */
    private var history: MutableList<String> = ArrayList()

    private val recommendList = ArrayList<String>()
    /**
     * A tag tap fills the field, puts the cursor at its end, marks the fragment's source as
     * search_tag with the tag as its id, and searches with type 2.
     */
    private val recommendAdapter = RecommendAdapter(
        recommendList, object : RecommendAdapter.RecommendClickListener {
            override fun onItemClick(position: Int, value: String) {
                // This triggers afterTextChanged, which for a non-empty value only shows the clear
                // icon.
                editText.setText(value)
                if (value.isNotEmpty()) {
                    editText.setSelection(value.length)
                }
                EventTracker.trackGifSearchTagTap(value)
                fragment.setSourcePage("search_tag")
                fragment.setSourceId(value)

                // Type 2 marks a tag search. The IME search action uses 1, and history taps reuse
                // the stored type.
                search(value, 2)
            }

        }, true
    )

    /**
     * Built during construction, but its callbacks touch editText, presenter and the views only
     * when they fire, after onCreate has set them.
     */
    private val historyAdapter = SearchHistoryAdapter(history,  object : SearchHistoryAdapter.HistoryListener{
        override fun onHistoryClick(name: String) {
            editText.setText(name)
            editText.setSelection(name.length)
            // Reuses the type that setSearchType stored when this key first entered the history.
            search(name, presenter.getSearchType(name))
        }

        // Runs after the adapter changes the list. With two entries left the "more" toggle and
        // divider hide, and with none the list itself hides. For example, going from three entries
        // to two hides the toggle.
        override fun onHistoryChanged() {
            if (history.size <= 2) {
                tvHistoryMore.visibility = View.GONE
                recommendLine.visibility = View.GONE
            }
            if (history.size <= 0) {
                histtoryRv.visibility = View.GONE
            }
        }
    }, true)

    private val gifClips: ArrayList<GifClip> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.gif_search_activity)
        // Must run before the config and history steps below, because they touch views bound in
        // onRequestBegin.
        onRequestBegin()
        presenter = GifSearchPresenterImpl(this, lifecycle)
        // A config cached by the main tab is applied at once. Otherwise the presenter loads it and
        // the result arrives in onConfigLoaded.
        if (MainTabGifFragment.getSearchConfig() == null) {
            presenter.loadConfig()
        } else {
            applySingleConfig(MainTabGifFragment.getSearchConfig()!!)
        }
        val searchHistory = presenter.searchHistory
        if (searchHistory != null && searchHistory.isNotEmpty()) {
            histtoryRv.visibility = View.VISIBLE
            // More than two entries shows the "more" toggle: five entries show it, two hide it.
            // The divider then copies the toggle's visibility.
            if (searchHistory.size > 2) {
                tvHistoryMore.visibility = View.VISIBLE
            } else {
                tvHistoryMore.visibility = View.GONE
            }
            recommendLine.visibility = tvHistoryMore.visibility
            history.addAll(searchHistory)
            historyAdapter.notifyDataSetChanged()
        }
    }

    // Binds the views and sets up the listeners, adapters and the hidden result fragment.
    override fun onRequestBegin() {
        clearImage = fview(R.id.iv_clear)
        tvCancel = fview(R.id.cancel)
        editText = fview(R.id.video_search_input)
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // An empty field, from the clear icon or from deleting by hand, hides the fragment
            // through onLoadMore, drops the results, shows the recommendations again, stops
            // loading, hides the empty view and resets query.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    clearImage.visibility = View.VISIBLE
                } else {
                    clearImage.visibility = View.GONE
                    onLoadMore()
                    gifClips.clear()
                    recommendlayout?.visibility = View.VISIBLE
                    showLoading(false)
                    emptyView.visibility = View.GONE
                    query = ""
                }
            }
        })
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // On the search action an empty field falls back to the hint, which
                // applySingleConfig sets from the config default. That hint is written into the
                // field so the field shows what was searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    var key = editText.text.toString().trim()
                    if (TextUtils.isEmpty(key)) {
                        key = editText.hint.toString().trim()
                        if (!TextUtils.isEmpty(key)) {
                            editText.setText(key)
                            editText.setSelection(key.length)
                        }
                    }
                    EventTracker.trackSearchGifClip(key)
                    fragment.setSourcePage("search")
                    fragment.setSourceId(key)
                    // search() ignores an empty key, so with no text and no hint only the tracking
                    // call happens.
                    search(key, 1)
                }
                // Returns false for every action, so the event is never reported as consumed.
                return false
            }
        })
        editText.requestFocus()
        // The keyboard is shown 500 ms after focus is requested, posted under a tag.
        MainThreadExecutor.postDelayed("ShowSoftKeyboardTasTag", object : Runnable {
            override fun run() {
                showSoftKeyboard(editText)
            }
        },500L)
        clearImage.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                editText.setText(null)
            }
        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ViewUtils.hideSoftInput(this@GifSearchActivity)
                finish()
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
            }
        })
        scrollView = fview(R.id.scrollView)
        recommendlayout = fview(R.id.ll_recommend)
        recommendLine = fview(R.id.line)
        recommendTitle = fview(R.id.recommend_title)
        recommendRv = fview(R.id.recyclerview_recommend)
        histtoryRv = fview(R.id.recyclerview_history)
        tvHistoryMore = fview(R.id.tv_history_more)

        histtoryRv.layoutManager = LinearLayoutManager(this)
        histtoryRv.adapter = historyAdapter
        tvHistoryMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hides itself and expands the adapter. search() checks isExpanded so the toggle
                // does not come back.
                v.visibility = View.GONE
                historyAdapter.isExpanded = true
            }
        })
        recommendRv!!.layoutManager = GridLayoutManager(this, 4)
        recommendRv!!.adapter = recommendAdapter
        emptyView = findViewById(R.id.search_empty_view)
        loadingView = fview(R.id.loading_view)
        // Load-more is turned off, and the fragment is added into fragment_container already
        // hidden. showClips shows it, and onLoadMore hides it.
        fragment = MakeGifFragment()
        fragment.setLoadMoreEnabled(false)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .hide(fragment)
            .commit()

    }

    /**
     * An empty result shows `emptyText` as a toast, shows the empty view and hides the fragment;
     * recommendations are hidden either way.
     */
    override fun showClips(dataList: List<GifClip>, emptyText: String?) {
        // The results list is rebuilt from dataList. An empty result shows emptyText as a toast,
        // makes the empty view visible and hides the fragment.
        gifClips.clear()
        if (dataList.isNotEmpty()) {
            gifClips.addAll(dataList)
        } else {
            ToastUtil.show(emptyText)
        }
        if (gifClips.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.INVISIBLE
        }

        if (gifClips.isEmpty()) {
            onLoadMore()
        } else {
            supportFragmentManager.beginTransaction().show(fragment).commit()
            // Hands the fragment the gifClips list itself, which this activity clears and refills
            // on each result.
            fragment.onClipsLoaded(gifClips, true, false)
        }
        showLoading(false)
        recommendlayout.visibility = View.GONE
    }

    override fun showEmpty() {
        showLoading(false)
    }

    // Hides the result fragment if it is showing.
    override fun onLoadMore() {
        // The visibility check avoids committing a hide transaction when the fragment is already
        // hidden.
        if (fragment.isVisible) {
            supportFragmentManager.beginTransaction().hide(fragment).commit()
        }
    }

    private fun showLoading(isShow: Boolean) {
        loadingView.toggleLoading(isShow)
    }

    override fun onConfigLoaded(config: SearchConfig?) {
        // Applies only a config with a gif section that has a recommend list, since
        // applySingleConfig dereferences recommend with !!.
        if (config?.gif != null && config.gif?.recommend != null) {
            applySingleConfig(config!!.gif!!)
        }
    }

    private fun applySingleConfig(config: SearchConfig.SingleConfig) {
        editText.hint = config.default
        recommendTitle.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(config.title)) {
            recommendTitle.text = config.title
        }
        // Appends to the tags rather than replacing them. On each create it is reached from one
        // branch only: the cache or the loaded config.
        recommendList.addAll(config.recommend!!)
        recommendAdapter.notifyDataSetChanged()
    }

    /**
     * An empty key does nothing, and a repeat of the last query only hides the keyboard. Otherwise
     * loading shows, a new key is recorded, and the presenter runs the search. For example,
     * history [a, b] plus c becomes [c, a, b]; that is three entries and not expanded, so the
     * "more" toggle appears.
     */
    private fun search(key: String, type: Int) {
        if (key.isEmpty()) {
            return
        }
        if (TextUtils.equals(query, key)) {
            ViewUtils.hideSoftInput(this)
            return
        }
        query = key
        showLoading(true)

        // A key already in the history keeps its position and its stored type.
        if (!history.contains(key)) {
            presenter.setSearchType(key, type)
            histtoryRv.visibility = View.VISIBLE
            history.add(0, key)
            historyAdapter.notifyDataSetChanged()
            if (history.size > 2 && !historyAdapter.isExpanded) {
                tvHistoryMore.visibility = View.VISIBLE
                recommendLine.visibility = View.VISIBLE
            }
            // Scrolls back to the top so the newly inserted history entry is in view.
            scrollView.scrollTo(0, 0)
        }
        presenter.searchGifs(key, type)
        ViewUtils.hideSoftInput(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the hosted fragment.
        fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Saves the history before super.onDestroy runs.
        presenter.saveSearchHistory(history)
        super.onDestroy()
    }

    companion object
}
