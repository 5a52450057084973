/*
 * Runs a GIF search screen that, at start, loads a search config through GifSearchPresenterImpl
 * and shows its recommended terms in a four-column grid. Typing, the keyboard action, menu clicks
 * and recommendation clicks go to listener objects built around this activity. performSearch shows
 * loading, hides the grid and asks the presenter to search. The presenter answers through
 * showResults or hideLoading. Results appear in a MakeGifFragment that is added hidden at start-up
 * and shown only when a search returns clips. The empty view and the loading view are switched to
 * match each step.
 */
package com.tellavo.zao.ui.gif.search

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.models.SearchConfig
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.ui.gif.make.MakeGifFragment
import com.growingio.android.sdk.autoburry.VdsAgent
import app.kit.core.ui.base.BaseActivity
import app.kit.core.ui.gif.search.SearchEditorActionListener
import app.kit.core.ui.gif.search.SearchItemClickListener
import app.kit.core.ui.gif.search.SearchMenuItemClickListener
import app.kit.core.ui.gif.search.SearchTextWatcher
import app.kit.core.util.VisibilityUtils
import app.kit.core.module.adapter.RecommendAdapter
import app.kit.core.module.search.GifSearchView

class GifSearchActivity : BaseActivity(), GifSearchView {

    private val recommendList = ArrayList<String>()
    /**
     * The adapter holds the same recommendList object, so the clear and addAll in showConfig,
     * followed by a notify, update the grid.
     */
    private val adapter = RecommendAdapter(recommendList, SearchItemClickListener(this), true)
    private val resultList = ArrayList<GifClip>()
    /**
     * Looked up only the first time a config with recommendations arrives. Until then the ?. calls
     * on it do nothing.
     */
    private var recyclerView: RecyclerView ?= null
    private lateinit var editText: EditText
    private lateinit var clearMenu: MenuItem
    private lateinit var emptyView: View
    private lateinit var loadingView: LoadingView
    private lateinit var fragment: MakeGifFragment
    lateinit var presenter: GifSearchPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Panning the window, instead of resizing it, when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setContentView(R.layout.activity_gif_search)
        initViews()
        presenter = GifSearchPresenterImpl(this)
        presenter.loadConfig()
    }

    private fun initViews() {
        setupToolbar()
        title = ""
        editText = fview(R.id.video_search_input)
        editText.addTextChangedListener(SearchTextWatcher(this))
        editText.setOnEditorActionListener(SearchEditorActionListener(this))
        toolbar!!.inflateMenu(R.menu.menu_search)
        toolbar!!.setOnMenuItemClickListener(SearchMenuItemClickListener(this))

        clearMenu = toolbar!!.menu.findItem(R.id.action_clear)
        // The clear action starts hidden.
        clearMenu.isVisible = false
        emptyView = findViewById(R.id.search_empty_view)
        loadingView = fview(R.id.loading_view)
        fragment = MakeGifFragment()
        // Set before the fragment is committed, so it is in place when the fragment starts.
        fragment.autoRefresh = false
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.gif_festival_frag, fragment)
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.gif_festival_frag, fragment, transaction)
        // The fragment is added hidden, so the results area stays blank until showResults gets a
        // non-empty list.
        transaction.hide(fragment)
            .commit()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment.handleActivityResult(requestCode, resultCode, data)
    }


    private fun hideFragment() {
        if (fragment.ma()) {
            supportFragmentManager.beginTransaction()
                .hide(fragment)
                .commit()
        }
    }


    override fun showConfig(config: SearchConfig?) {
        // A null config, or one without gifConfig or recommend, leaves the grid as it is.
        val recommends = config?.gifConfig?.recommend
        if (recommends != null) {
            recommendList.clear()
            recommendList.addAll(recommends)

            // The first time, attaching the adapter displays the list; later calls only notify the
            // existing adapter.
            if (recyclerView == null) {
                recyclerView = fview(R.id.recycler_view)
                recyclerView!!.layoutManager = GridLayoutManager(this, 4)
                recyclerView!!.adapter = adapter
            } else {
                adapter.notifyDataSetChanged()
            }

            // When fragment.ma() is true, the grid's visibility is left unchanged.
            if (fragment.ma()) return

            recyclerView!!.visibility = View.VISIBLE
        }
    }

    fun performSearch(query: String) {
        // An empty query shows a hint and sends no request.
        if (query.isEmpty()) {
            showToast(R.string.search_input_empty_hint)
            return
        }

        setLoading(true)
        // INVISIBLE keeps the grid's space in the layout while the search runs.
        recyclerView?.visibility = View.INVISIBLE

        presenter.search(query)

        VisibilityUtils.hideKeyboard(this)
    }

    private fun setLoading(loading: Boolean) {
        loadingView.setLoading(loading)
    }

    override fun hideLoading() {
        setLoading(false)
    }

    fun clearInput() {
        // Resets the screen to the recommendation state: no results, no empty view, grid visible.
        editText.setText(null)
        resultList.clear()
        emptyView.visibility = View.INVISIBLE
        recyclerView?.visibility = View.VISIBLE
        setLoading(false)
        hideFragment()
    }

    override fun showResults(dataList: List<GifClip>) {
        resultList.clear()

        if (!dataList.isNullOrEmpty()) {
            resultList.addAll(dataList)
        }

        // For example, an empty reply shows the empty view and hides the fragment. Three clips
        // hide the empty view, show the fragment and hand it those three clips.
        emptyView.visibility =
            if (resultList.isNullOrEmpty()) View.VISIBLE
            else View.INVISIBLE

        if (resultList.isEmpty())
            hideFragment()
        else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.show(fragment)
            VdsAgent.onFragmentShow(transaction, fragment, transaction)
            transaction.commit()
            // The fragment receives the activity's own resultList object, the same one that
            // showResults and clearInput clear.
            fragment.onClipsLoaded(resultList, true, false)
        }

        // The grid is hidden after every reply, whether or not it had results.
        recyclerView?.visibility = View.INVISIBLE
        setLoading(false)
    }
}
