/*
 * Shows the clips of one magic category from the launching intent in a two-column grid with
 * pull-to-refresh. initComponents runs initViews, which sets up the toolbar, grid, image tracking,
 * clip binding through ClipPresenter and refresh wiring. initData then fills the list, seeding it
 * from clipViewModel when themeViewModel has no top data yet, and again on every top-data update.
 * Both steps map the intent's category through MagicImgType.getType. The one adapter is shared by
 * the grid, its span lookup, ClipPresenter and loadClips.
 */
package com.tellavo.zao.myyh.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellavo.zao.R
import com.talvetra.framework.cement.SimpleCementAdapter
import com.tellavo.zao.common.HeaderModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.MagicImageTracker
import com.tellavo.zao.myyh.bean.MagicImgLayoutSource
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.presenter.MagicClipViewModel
import com.tellavo.zao.myyh.presenter.MagicThemeViewModel
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.video.adapter.ClassifyItem
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ClipTitleItem
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.presenter.ClipPresenter

class MagicCateActivity : BaseToolbarActivity() {

    companion object Launcher {
        /**
         * The category must be a value MagicImgType.getType recognises, or initData closes the
         * activity; a null title leaves the toolbar title null.
         */
        fun start(context: Context, cate: String, title: String?) {
            val intent = Intent(context, MagicCateActivity::class.java)
            intent.putExtra("extra_magic_cate", cate)
            intent.putExtra("extra_page_title", title)
            context.startActivity(intent)
        }
    }

    private val clipViewModel: MagicClipViewModel by viewModels()
    private val themeViewModel: MagicThemeViewModel by viewModels()
    private val adapter = SimpleCementAdapter()

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)
        // The base does not call initViews; it runs here, before initData fills the list.
        initViews()
    }

    override fun initViews() {
        super.initViews()
        initToolbar()
        getToolbar()?.run {
            title = intent?.getStringExtra("extra_page_title")
        }
        findViewById<LoadMoreRecyclerView2>(R.id.rvList)?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Header, classify, activity and title models span both columns as
                        // full-width rows; every other model, such as ClipItem, takes one column,
                        // so clips sit two per row.
                        return when (adapter.getModel(position)) {
                            is HeaderModel,
                            is ClassifyItem,
                            is VideoClipActivityItem,
                            is ClipTitleItem -> 2
                            else -> 1
                        }
                    }
                }
            }
            recyclerView.adapter = adapter
            // Runs only when the list view is found, and tags tracked images with the "inner_list"
            // layout source.
            MagicImageTracker.track(
                this,
                recyclerView,
                hashMapOf(
                    "layout_source" to "inner_list"
                )
            )
        }

        val layoutSource = MagicImgLayoutSource.SUBLIST
        // With a missing or unrecognised category this returns before clip binding and the refresh
        // listener are set up; initData then finishes the activity.
        val magicType = intent?.getStringExtra("extra_magic_cate")
            ?.let { MagicImgType.getType(it) } ?: return
        ClipPresenter.bindClips(
            this,
            adapter,
            ClipPresenter.createParams(this, layoutSource),
            layoutSource.source,
            magicType
        )

        findViewById<SwipeRefreshLayout>(R.id.swrRefresh).run {
            setOnRefreshListener {
                themeViewModel.refresh(magicType)
            }
        }
        // The spinner follows themeViewModel's refreshing state for this category, so it stops
        // when the view model reports the refresh done, not when the gesture ends.
        themeViewModel.refreshing(magicType).observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.swrRefresh).isRefreshing = it
        }
    }

    override fun getLayoutId() = R.layout.activity_magic_cate

    override fun initData() {
        super.initData()
        val cate = intent?.getStringExtra("extra_magic_cate")
        val magicType = cate?.let { MagicImgType.getType(it) }
        if (magicType == null) {
            finish()
            return
        }
        val topData = themeViewModel.topData(magicType)
        // With no cached top data, the list is first filled from clipViewModel's current clips
        // (empty if null) and a refresh is started; the observer below replaces them once top data
        // arrives.
        if (topData.value == null) {
            // 没有缓存数据
            val loadResult = clipViewModel.loadClips(MagicImgLayoutSource.SUBLIST, magicType)
            loadClips(magicType, loadResult?.value ?: emptyList())
            themeViewModel.refresh(magicType)
        }
        topData.observe(this) {
            // Each update rebuilds the whole list from the clips inside the top data; null data
            // yields an empty list.
            loadClips(magicType, it?.data?.map { clipData -> clipData.clip } ?: emptyList())
        }

    }

    private fun loadClips(type: MagicImgType, data: List<VideoClip>) {
        val clips = data.map { videoClip ->
            ClipItem(videoClip).apply {
                if (type == MagicImgType.DANCE_3D || type == MagicImgType.DANCE_2D) {
                    // Only the two dance types get a 0.75 ratio; other types keep the ClipItem
                    // default.
                    ratio = 0.75f
                }
            }
        }.toList()
        adapter.updateDataList(clips)
    }
}
