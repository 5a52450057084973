/*
 * Shows clips for one category in a two-column list. newInstance stores categoryId, type, source,
 * name and logMap in the arguments, initViews copies them into fields, and createPresenter hands
 * them to VideoCategoryListPresenter as filters. Tapping a clip with themeType 100 starts
 * MakeVideoActivityV2 for a result with statistic extras, themeType 103 starts MakeAlbumActivity,
 * and other clips are ignored. Whenever scrolling stops, the play URLs of the visible clips are
 * passed to a PreloadManager.
 */
package com.tellavo.zao.video.view

import com.talvetra.framework.cement.CementViewHolder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.ui.common.BaseListFragment
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.tellavo.zao.video.presenter.VideoCategoryListPresenter
import com.tellavo.zao.videoplayer.PreloadManager
import com.talvetra.framework.cement.SimpleCementAdapter

class VideoCategoryListFragment : BaseListFragment<BaseListContract.ListPresenter>() {
    private var categoryId: String? = null
    private var type: String? = null
    private var source: String? = null
    private var name: String? = null
    private var logMap: String? = null
    /**
     * Receives the play URLs collected in reportVisibleItems.
     */
    private val logger = PreloadManager("CategoryDetailFragment")
    private var viewCache: HashMap<*, *>? = null

    override fun getLayoutId(): Int {
        return R.layout.video_clip_sub_pager
    }

    override fun getSpanCount(): Int {
        return 2
    }

    override fun createPresenter(): BaseListContract.ListPresenter {
        return VideoCategoryListPresenter(this, lifecycle).apply {
            // The filters come from fields filled in initViews; a presenter created before those
            // are read gets nulls.
            setFilters(categoryId, type, source, name, logMap)
        }
    }

    override fun getEmptyText(): String = ""

    override fun initViews(contentView: View) {
        // Without arguments, all five fields stay null.
        arguments?.run {
            categoryId = getString(categoryIdKey)
            type = getString(typeKey)
            source = getString(sourceKey)
            name = getString(nameKey)
            logMap = getString(logMapKey)
        }
        super.initViews(contentView)
        // The !! throws if recyclerView is still null after super.initViews.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloading runs only when scrolling settles, once per stop rather than on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems()
                }
            }
        })
    }

    override fun setupAdapter(adapter: SimpleCementAdapter) {
        adapter.addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder::class.java
        ) {
            override fun onBindMany(viewHolder: CementViewHolder): List<View> {
                // The whole item view is the click target.
                return listOf(viewHolder.itemView)
            }

            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                // Only VideoClipAdapter models react to taps; other models are ignored.
                if (rawModel is VideoClipAdapter<*>) {
                    val clipAdapter = rawModel
                    val clip = clipAdapter.clip
                    if (clip.themeType == 100) {
                        // For clips backed by list data, the clip is selected in the presenter,
                        // and the presenter is stored in MakeVideoActivityV2's static
                        // sharedPresenter field before the activity starts.
                        if (clipAdapter.clip.isUseListData) {
                            (presenter as VideoCategoryListPresenter).selectClip(clipAdapter.clip.id!!)
                            MakeVideoActivityV2.sharedPresenter = presenter as BaseVideoClipPresenter<*>?
                        }
                        // For statistics, source "tag" maps to "all_categories" and "topic" to
                        // "topic", while any other source adds no source type; name and a
                        // non-empty logMap are added when present.
                        val intent = Intent(context, MakeVideoActivityV2::class.java)
                        //增加数据上报埋点
                        if ("tag" == source) {
                            intent.putExtra("statics_source_type", "all_categories")
                        } else if ("topic" == source) {
                            intent.putExtra("statics_source_type", "topic")
                        }
                        if (name != null) {
                            intent.putExtra("statics_source_data", name)
                        }

                        if (!TextUtils.isEmpty(logMap)) {
                            intent.putExtra("statistic_log_map", logMap)
                        }


                        // The clip id is always sent; the start below casts context to Activity,
                        // which throws if the fragment is hosted otherwise.
                        intent.putExtra("extra_clip_id", clip.id)
                        (context as Activity).startActivityForResult(intent, MakeVideoActivityV2.REQUEST_MAKE)
                    } else if (clip.themeType == 103) {
                        // Album clips pass the clip's own logMap, not the fragment's. "tag" and
                        // "topic" also pass a source label and name and return, while any other
                        // source falls through to a start with both left null.
                        when (source) {
                            "tag" -> {
                                MakeAlbumActivity.start(context, clip.id, clip.gotoIndex, clip.logMap, "all_categories", name)
                                return
                            }
                            "topic" -> {
                                MakeAlbumActivity.start(context, clip.id, clip.gotoIndex, clip.logMap, "topic", name)
                                return
                            }
                        }
                        MakeAlbumActivity.start(context, clip.id, clip.gotoIndex, clip.logMap, null, null)

                    }
                }
            }
        })
    }

    private fun reportVisibleItems() {
        // There is nothing to preload without a list or data.
        if (recyclerView == null || adapter.getDataList().isEmpty()) {
            return
        }
        // The range holds the first and last visible positions, and the loop treats both ends as
        // inclusive.
        val visibleRange = ViewUtils.getVisibleItemRange(recyclerView)
        ZaoLog.logDebug("可见范围  " + visibleRange[0] + ":" + visibleRange[1])
        val playUrlList: MutableList<String> = ArrayList()
        for (childIndex in visibleRange[0]..visibleRange[1]) {
            // Positions outside the data list are skipped, so a range of 8..11 over 10 items reads
            // only 8 and 9.
            if (childIndex in 0 until adapter.getDataList().size) {
                val visibleModel: com.talvetra.framework.cement.CementModel<*> = adapter.getDataList()[childIndex]
                if (visibleModel is ClipItem) {
                    val playUrl = visibleModel.clip.playUrl
                    // Null or empty play URLs are left out, so the list may be empty when passed
                    // on.
                    if (!TextUtils.isEmpty(playUrl)) {
                        playUrlList.add(playUrl!!)
                    }
                }
            }
        }

        logger.preloadUrls(playUrlList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // viewCache is cleared after the base class tears down the view.
        clearCache()
    }

    fun clearCache() {
        viewCache?.clear()
    }

    companion object {
        /**
         * Null values are stored as they are and read back as null in initViews.
         */
        fun newInstance(categoryId: String?, type: String?, source: String?, name: String?, logMap: String?): VideoCategoryListFragment {
            val args = Bundle()
            args.putString(categoryIdKey, categoryId)
            args.putString(typeKey, type)
            args.putString(sourceKey, source)
            args.putString(nameKey, name)
            args.putString(logMapKey, logMap)
            val fragment = VideoCategoryListFragment()
            fragment.arguments = args
            return fragment
        }


        /**
         * Argument keys shared by newInstance and initViews.
         */
        const val categoryIdKey = "categoryid"
        const val typeKey = "type"
        const val sourceKey = "source"
        const val nameKey = "name"
        const val logMapKey = "logmap"
    }
}
