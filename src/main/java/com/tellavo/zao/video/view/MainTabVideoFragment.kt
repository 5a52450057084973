/*
 * Hosts the video tab: a search bar that opens VideoSearchActivity, an all-categories button whose
 * visibility follows a stored switch and bus events, and a category ViewPager tied to a TabLayout.
 * initViews registers on the event bus and has the presenter load categories and search config.
 * The presenter answers through showCategories, showNetworkError and onConfigLoaded. The video
 * search config is kept in a companion field shared by all instances and read through
 * getSearchConfig. Scroll actions reach the current page only through the adapter's cached
 * fragments, and only when that page is a VideoClipSubPage.
 */
package com.tellavo.zao.video.view

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tellavo.zao.R
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.IScrollToTop
import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.NetworkErrorController
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.video.adapter.CategoryPagerAdapter
import com.tellavo.zao.video.bean.VideoTipInfo
import com.tellavo.zao.video.contract.CategoryListContract
import com.tellavo.zao.video.presenter.VideoClipMainPresenterImpl
import com.google.android.material.tabs.TabLayout
import com.mm.util.thread.MainThreadExecutor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频tab主界面
 */
class MainTabVideoFragment : BaseFragment(), IScrollToTop, CategoryListContract.View {

    companion object Factory {
        /**
         * Static, so it outlives this fragment; it stays null until a config with a video part
         * arrives, and a later config without one keeps the old value.
         */
        private var cachedConfig: SearchConfig.SingleConfig? = null

        fun getSearchConfig(): SearchConfig.SingleConfig? {
            return cachedConfig
        }
    }

    /**
     * Filled at most once by showCategories; while it is non-empty, later category lists are
     * ignored and the network error view is never shown.
     */
    private val categories = ArrayList<Category>()
    private lateinit var tabLayout: TabLayout
    private lateinit var searchLayout: LinearLayout
    private var viewPager: ViewPager? = null
    private lateinit var ivCategory: ImageView
    private var pagerAdapter: CategoryPagerAdapter? = null
    private var networkErrorView: NetworkErrorController? = null
    private lateinit var presenter: CategoryListContract.Presenter
    private lateinit var searchHintText: TextView
    private lateinit var tipView: TextView

    override fun initViews(contentView: View) {
        EventBus.register(this)
        tabLayout = fview(R.id.tab_layout)
        viewPager = fview<ViewPager>(R.id.viewpager)
        searchLayout = fview(R.id.ll_search_layout)
        searchHintText = searchLayout.findViewById(R.id.search_hint_text)
        searchLayout.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                val focusIntent = Intent(context, VideoSearchActivity::class.java)
                startActivity(focusIntent)
                activity?.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
            }
        })

        ivCategory = contentView.findViewById(R.id.video_tab_category)
        ivCategory.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                val category = VideoCategoryFragment.newInstance(null)
                val manager = requireFragmentManager()
                category.show(manager, "videoCategory")
                EventTracker.trackAllCategoriesTap()
            }
        })

        // The stored switch defaults to false, so the button stays hidden until true is saved or
        // an event shows it.
        val isShowCategory = KvStorage.getAppBoolean("all_category_switch", false)
        setCategoryIconVisible(isShowCategory)

        tipView = fview(R.id.tv_tip)

        // onHiddenChanged checks isInitialized, so it reloads nothing before this assignment.
        presenter = VideoClipMainPresenterImpl(this, lifecycle)
        presenter.loadCategories()
        presenter.loadConfig()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && this::presenter.isInitialized) {
            presenter.loadConfig()
        }
    }

    override fun showNetworkError() {
        // Once categories are shown, errors from later loads leave the current tabs in place.
        if (categories.isNotEmpty()) {
            return
        }
        // The error view is inflated from the stub only once and then reused. Retry hides it and
        // requests categories again, which end in showCategories or back here.
        if (networkErrorView == null) {
            val stub = fview<ViewStub>(R.id.network_error_view_stub)
            networkErrorView = NetworkErrorController(stub, object : NetworkErrorController.OnRetryListener {
                override fun onRetry() {
                    networkErrorView!!.hide()
                    presenter.loadCategories()
                }
            })
        }
        networkErrorView!!.show()
        tabLayout.visibility = View.GONE
    }

    override fun showCategories(dataList: List<Category>) {
        // An empty list neither hides the error view nor sets up tabs.
        if (dataList.isEmpty()) {
            return
        }
        // 隐藏网络错误页面
        if (networkErrorView?.isShowing() == true) {
            networkErrorView!!.hide()
        }
        // The error view is hidden before this check, so a repeated successful load still clears
        // it even though the tabs are not rebuilt.
        if (categories.isNotEmpty()) {
            return
        }
        categories.clear()
        categories.addAll(dataList)
        tabLayout.visibility = View.VISIBLE
        val fragmentManager = childFragmentManager
        val size = categories.size
        // Pages are managed by the child fragment manager, so they belong to this fragment;
        // setupWithViewPager then builds the tabs from the adapter.
        pagerAdapter = CategoryPagerAdapter(fragmentManager, size, categories)
        viewPager!!.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_tab_page_video
    }

    override fun scrollToTop() {
        // Returns quietly without a pager, and skips a page the adapter has not cached.
        val currentPage = viewPager?.currentItem ?: return
        val currentFragment = pagerAdapter?.getCachedFragment(currentPage)
        if (currentFragment != null && currentFragment is VideoClipSubPage) {
            currentFragment.scrollToTop()
        }
    }

    fun showTip(tips: VideoTipInfo) {
        tipView.text = tips.text
        tipView.background = DrawableUtils.createRoundedDrawable(
                ViewUtils.dpToPx(30f), ColorParser.parseColorOrDefault(tips.bgColor, Color.BLACK))
        ViewUtils.fadeIn(tipView)

        // The fade-out is posted 2000 ms later under a tag named after this class.
        MainThreadExecutor.postDelayed("MainTabVideoFragment", object : Runnable {
            override fun run() {
                ViewUtils.fadeOut(tipView)
            }
        }, 2000)
    }

    fun scrollToFirstPage() {
        val pageView = viewPager ?: return
        val pageAdapter = pagerAdapter ?: return
        // Jumps to the first page, then asks it to refresh only if it is cached as a
        // VideoClipSubPage.
        pageView.currentItem = 0
        val fragment = pageAdapter.getCachedFragment(0)
        if (fragment != null && fragment is VideoClipSubPage) {
            fragment.refreshIfNeeded()
        }
    }

    override fun onConfigLoaded(searchConfig: SearchConfig?) {
        if (searchConfig != null) {
            cachedConfig = searchConfig.video ?: cachedConfig
            searchConfig.video?.let { searchHintText.text = it.getDefaultStr() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        // 事件类型 7：切换全部分类入口的显示
        if (baseEvent.type == 7) {
            // The data is cast to Boolean, so this event type must carry one.
            val isShow = baseEvent.data as Boolean
            setCategoryIconVisible(isShow)
        }
    }

    private fun setCategoryIconVisible(visible: Boolean) {
        if (visible) {
            ivCategory.visibility = View.VISIBLE
        } else {
            ivCategory.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }
}
