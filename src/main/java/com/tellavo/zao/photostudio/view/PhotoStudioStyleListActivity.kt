/*
 * Shows a studio's photo styles as a horizontally paged cover list with a row of indicator dots,
 * plus a bottom button that opens a preview. The presenter is created in initData, tied to the
 * lifecycle, and reports back through showEntrance, showStyles and showError. showStyles rebuilds
 * both adapters and toggles the bottom bar, dots, empty view and error view. Page changes and taps
 * keep the dot highlight and background image in step. Empty and error views come from view stubs,
 * built lazily and cached.
 */
package com.tellavo.zao.photostudio.view

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.tellavo.zao.R
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.photostudio.adapter.PhotoStyleItem
import com.tellavo.zao.photostudio.adapter.StyleIndicatorItem
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.photostudio.contract.PhotoStudioContract
import com.tellavo.zao.photostudio.presenter.StyleListPresenter
import com.tellavo.zao.photostudio.widget.HorizontalSpaceDecoration
import com.tellavo.zao.photostudio.widget.IndicatorItemDecoration
import com.tellavo.zao.photostudio.widget.PageChangeListener
import com.tellavo.zao.photostudio.widget.RecyclerBinder
import com.tellavo.zao.photostudio.widget.ScrollMode
import com.tellavo.zao.photostudio.widget.StyleBgImageView
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.widget.EmptyStateController
import com.tellavo.zao.ui.base.widget.NetworkErrorController
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook

class PhotoStudioStyleListActivity : BaseToolbarActivity(), PhotoStudioContract.EntranceView,
        AddFeatureDialog.OnEventListener {

    /**
     * Lateinit, and every listener wired in initListeners calls into it, so none of them may fire
     * before initData assigns it.
     */
    private lateinit var presenter: PhotoStudioContract.StyleListView
    private lateinit var styleAdapter: ItemAdapter
    private lateinit var indicatorAdapter: SimpleCementAdapter
    private var addFeatureDialog: AddFeatureDialog? = null
    private var networkErrorView: NetworkErrorView? = null
    private var emptyView: EmptyStateController? = null

    private lateinit var makeLayout: View
    private lateinit var tvGotoMake: TextView
    private lateinit var ivStyleBg: StyleBgImageView
    private lateinit var rcStyle: RecyclerView
    private lateinit var rcStyleIndicator: RecyclerView

    /**
     * Index of the highlighted dot. It becomes -1 after showError and may lie outside the current
     * list, so each use is range-checked.
     */
    private var currentPosition: Int = 0
    /**
     * Size of the last list passed to showStyles; zero means nothing is shown and turns off dot
     * updates.
     */
    private var styleCount: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_photo_studio_style_list

    override fun initListeners() {
        initToolbar()
        makeLayout = findViewById(R.id.fl_bottom_func)
        tvGotoMake = findViewById(R.id.tv_goto_make)
        ivStyleBg = findViewById(R.id.iv_bg)
        rcStyle = findViewById(R.id.rc_style)
        rcStyleIndicator = findViewById(R.id.rc_style_indicator)

        ivStyleBg.setClipRatio(1.25f)

        tvGotoMake.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                presenter.openPreview(this@PhotoStudioStyleListActivity)
            }
        })

        styleAdapter = ItemAdapter()
        indicatorAdapter = SimpleCementAdapter()
        styleAdapter.addEventHook(object :
                OnClickEventHook<PhotoStyleItem.StyleViewHolder>(PhotoStyleItem.StyleViewHolder::class.java) {
            // Tapping a cover passes its adapter position to the presenter before asking for the
            // preview, unlike the bottom button, which opens the preview directly.
            override fun onClick(view: View, viewHolder: PhotoStyleItem.StyleViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                presenter.showErrorCode(position)
                presenter.openPreview(this@PhotoStudioStyleListActivity)
            }

            override fun onBindMany(viewHolder: PhotoStyleItem.StyleViewHolder): List<View> {
                return listOf(viewHolder.rootView)
            }
        })
        indicatorAdapter.addEventHook(object :
                OnClickEventHook<StyleIndicatorItem.IndicatorViewHolder>(StyleIndicatorItem.IndicatorViewHolder::class.java) {
            // Tapping a dot only scrolls the cover list to that index; this handler does not
            // change the dot selection itself.
            override fun onClick(view: View, viewHolder: StyleIndicatorItem.IndicatorViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                rcStyle.smoothScrollToPosition(position)
            }

            override fun onBindMany(viewHolder: StyleIndicatorItem.IndicatorViewHolder): List<View> {
                return listOf(viewHolder.indicatorView)
            }

        })

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val indicatorLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcStyle.layoutManager = mLayoutManager
        rcStyle.adapter = styleAdapter

        val width = resources.getDimensionPixelSize(R.dimen.photo_studio_cover_width)
        val interval = resources.getDimensionPixelSize(R.dimen.photo_studio_cover_list_interval)
        rcStyle.addItemDecoration(HorizontalSpaceDecoration(width, interval))

        rcStyleIndicator.layoutManager = indicatorLayoutManager
        rcStyleIndicator.adapter = indicatorAdapter
        rcStyleIndicator.addItemDecoration(IndicatorItemDecoration())

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rcStyle)

        RecyclerBinder.a(rcStyle, snapHelper, ScrollMode.ScrollModeType.NOTIFY_ON_SCROLL, object : PageChangeListener() {
            // On each settled page the presenter is told the index, the matching dot is selected,
            // and the background follows the selected style.
            override fun onPageSelected(position: Int) {
                presenter.showErrorCode(position)
                setIndicatorPosition(position)

                // If no style is selected, the safe call yields null, apply still runs on that
                // null, and loadBackground clears the image.
                presenter.getSelectedStyle()?.backgroundUrl.apply {
                    loadBackground(this)
                }
            }
        })
    }

    override fun initData() {
        // The title comes from the launching intent first; showEntrance may replace it later with
        // the entrance name.
        val studioName = intent.getStringExtra(KEY_STUDIO_NAME)
        setTitle(studioName)

        presenter = StyleListPresenter(this)
        lifecycle.addObserver(presenter)
        presenter.showEmpty()
        // A missing or empty studio name also triggers showLoading; with a name present, only
        // showEmpty is called.
        if (TextUtils.isEmpty(studioName)) {
            presenter.showLoading()
        }
    }

    override fun showEntrance(info: PhotoStudioEntrance) {
        setTitle(info.name)
    }

    override fun showStyles(styleList: List<PhotoStyle>?) {
        styleCount = styleList?.size ?: 0
        val mPhotoStyleList = ArrayList<PhotoStyleItem>()
        val mIndicatorItemList = ArrayList<StyleIndicatorItem>()

        styleList?.forEach {
            // Each style gives one cover and one dot keyed by its styleId, so both adapters share
            // the same index order.
            mPhotoStyleList.add(PhotoStyleItem(it))
            mIndicatorItemList.add(StyleIndicatorItem(it.styleId))
        }

        styleAdapter.updateDataList(mPhotoStyleList)
        indicatorAdapter.updateDataList(mIndicatorItemList)

        // The bottom bar, empty view and dots all follow styleCount, and the error view is hidden
        // once data arrives.
        makeLayout.visibility = if (styleCount > 0) View.VISIBLE else View.GONE
        // Resets the highlight to the first dot; a stale index such as 4 with a new list of 2
        // skips the deselect step.
        setIndicatorPosition(0)
        if (styleCount <= 0) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        hideNetworkErrorView()
    }

    override fun showError(message: String?, it: Throwable?) {
        makeLayout.visibility = View.GONE
        // Passing -1 clears the highlight without selecting a new dot, as long as styleCount is
        // above zero.
        setIndicatorPosition(-1)
        showNetworkError(message)
    }

    private fun loadBackground(url: String?) {
        if (url != null) {
            ImageLoader.fromUrl(url).setCrossFade().into(ivStyleBg)
        } else {
            ivStyleBg.setImageDrawable(null)
        }
    }

    private fun setIndicatorPosition(position: Int) {
        // Dots show only with two or more styles; with zero, the method returns before touching
        // the adapter or currentPosition.
        rcStyleIndicator.visibility = if (styleCount <= 1) View.GONE else View.VISIBLE
        if (styleCount <= 0) return
        val modelList = indicatorAdapter.dataList
        // With 3 styles, moving from 0 to 2 deselects and refreshes dot 0, then selects, refreshes
        // and scrolls to dot 2, and stores 2.
        if (currentPosition in 0 until styleCount) {
            val currentModel = modelList[currentPosition] as StyleIndicatorItem
            currentModel.setSelected(false)
            indicatorAdapter.notifyItemChanged(currentPosition)
        }

        if (position in 0 until styleCount) {
            val newModel = modelList[position] as StyleIndicatorItem
            newModel.setSelected(true)
            indicatorAdapter.notifyItemChanged(position)
            rcStyleIndicator.smoothScrollToPosition(position)
        }

        // The index is stored even when out of range, such as -1, so the next call has no dot to
        // deselect.
        currentPosition = position
    }

    private fun showNetworkError(message: String?) {
        (networkErrorView ?: NetworkErrorView(fview(R.id.network_error_view_stub) as ViewStub, object : NetworkErrorController.OnRetryListener {
            override fun onRetry() {
                // Retry hides the error and calls showEmpty again, the same call initData makes at
                // startup.
                networkErrorView?.hide()
                presenter.showEmpty()
            }
        })).run {
            this@PhotoStudioStyleListActivity.networkErrorView = this
            showMessage(message)
        }
    }

    private fun showEmptyView() {
        (emptyView ?: EmptyStateController(fview(R.id.empty_view_stub) as ViewStub, getString(R.string.default_empty_list_tip))).run {
            this@PhotoStudioStyleListActivity.emptyView = this
            show()
        }
    }

    private fun hideEmptyView() {
        emptyView?.hide()
    }

    private fun hideNetworkErrorView() {
        networkErrorView?.hide()
    }

    override fun showAddFeatureDialog() {
        (addFeatureDialog ?: AddFeatureDialog(this)).run {
            addFeatureDialog = this
            showSafely(supportFragmentManager, "add_feature")
        }
    }

    override fun onAddFeature() {
        startActivity(Intent(this, ChooseFeatureActivity::class.java))
        // dismissAllowingStateLoss avoids an exception if this activity's state has already been
        // saved while the new activity starts.
        addFeatureDialog?.dismissAllowingStateLoss()
    }

    companion object {
        private const val KEY_STUDIO_NAME = "studio_name"
        /**
         * The name may be null, in which case initData also calls showLoading.
         */
        fun start(context: Context, name: String?) {
            val intent = Intent(context, PhotoStudioStyleListActivity::class.java)
            intent.putExtra(KEY_STUDIO_NAME, name)
            context.startActivity(intent)
        }
    }
}
