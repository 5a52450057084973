/*
 * Shows GIF packages in a three-column grid whose refresh, paging and item clicks come from
 * BaseRefreshListPage, and adds two search entry points and an optional photo studio entrance
 * above it. initViews binds the views first and then asks the presenter for the search config and
 * the entrance. onConfigLoaded and showPhotoStudioEntrance write into those bound views. Tapping a
 * package opens MakeGifActivity with that package. The GIF search config is stored in the
 * companion object, so any caller of getSearchConfig sees the last value loaded by any instance.
 */
package com.tellavo.zao.gif.view

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.common.AppBarStateListener
import com.tellavo.zao.common.IScrollToTop
import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.gif.adapter.PackageAdapter
import com.tellavo.zao.gif.contract.MainTabContract
import com.tellavo.zao.gif.presenter.MainTabGifPresenter
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.photostudio.view.PhotoStudioStyleListActivity
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.util.ViewUtils
import com.google.android.material.appbar.AppBarLayout

class MainTabGifFragment : BaseRefreshListPage<GifPackage, PackageAdapter, MainTabGifPresenter>(), IScrollToTop,
        MainTabContract.MainTabViewContract<GifPackage> {

    /**
     * Search icon that is shown only while the app bar is collapsed; it opens the same search
     * screen as the collapsing search layout.
     */
    private lateinit var ivSearchGif: ImageView
    override fun createPresenter(): MainTabGifPresenter = MainTabGifPresenter(this, lifecycle)

    override fun getLayoutId(): Int = R.layout.main_tab_page_gif

    override fun createAdapter(dataList: ArrayList<GifPackage>): PackageAdapter = PackageAdapter(dataList)

    /**
     * The grid's column count; GifItemDecoration uses the same value of 3 to find the first row.
     */
    override fun getSpanCount(): Int = 3

    override fun getItemId(data: GifPackage): String = data.packageId

    override fun initViews(contentView: View) {
        super.initViews(contentView)
        // Uses recyclerView, so it has to run after super.initViews.
        recyclerView!!.addItemDecoration(GifItemDecoration())
        ivSearchGif = fview(R.id.iv_search_gif)
        ivSearchGif.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View?) {
                startActivity(Intent(context, GifSearchActivity::class.java))
                activity?.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
            }
        })
        searchLayout = fview(R.id.collapsing_search_layout)
        tvSearchTextView = searchLayout.findViewById<TextView>(R.id.search_hint_text)
        tvSearchTextView.hint = getString(R.string.search_gif)
        searchLayout.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View?) {
                startActivity(Intent(context, GifSearchActivity::class.java))
                activity?.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
            }
        })
        appBarLayout = fview(R.id.activity_view_appbar)
        // Only COLLAPSED shows the icon; EXPANDED and IDLE both hide it, so one search entry is on
        // screen at a time.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(layout: AppBarLayout?, state: ScrollState?) {
                state?.also {
                    when (it) {
                        ScrollState.EXPANDED ->  ivSearchGif?.visibility = View.GONE
                        ScrollState.COLLAPSED -> ivSearchGif?.visibility = View.VISIBLE
                        ScrollState.IDLE -> ivSearchGif?.visibility = View.GONE
                    }
                }
            }
        })
        vsPhotoStudio = fview(R.id.vs_photo_studio_entrance)
        // These calls come after every lateinit view above is assigned, because onConfigLoaded and
        // showPhotoStudioEntrance write to tvSearchTextView and vsPhotoStudio.
        presenter.loadConfig()
        presenter.loadPhotoStudioEntrance()
    }

    /**
     * When the fragment is shown again after a hide, it reloads the config and the entrance so
     * both stay current.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            presenter.loadConfig()
            presenter.loadPhotoStudioEntrance()
        }
    }

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var searchLayout: LinearLayout
    private lateinit var tvSearchTextView: TextView
    private lateinit var vsPhotoStudio: ViewStub
    private var photoStudioView: View? = null


    override fun onItemClick(view: View, data: GifPackage, pos: Int) {
        MakeGifActivity.startWithPackage(activity!!, data.packageId, data)
    }

    // Adds top spacing to the items of the first row.
    class GifItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Adapter positions 0, 1 and 2 form the first row of the three-column grid. For
            // example, position 2 gets the 8dp top offset and position 3 gets none; if the span
            // count changes, this limit must change with it.
            if (parent.getChildAdapterPosition(view) < 3) {
                outRect.top = ViewUtils.dpToPx(8f)
            }
        }
    }

    override fun onConfigLoaded(config: SearchConfig?) {
        if (null != config) {
            // A config without a gif section keeps the previously stored value instead of clearing
            // it.
            singleConfig = config.gif ?: singleConfig
            config.gif?.let { tvSearchTextView.hint = it.getDefaultStr() }
        }
    }

    override fun showPhotoStudioEntrance(entrance: PhotoStudioEntrance?) {
        if (entrance?.isShow == true) {
            // The stub loses its parent once it has been inflated.
            if (vsPhotoStudio.parent != null) {
                // Inflation happens once; later calls reuse photoStudioView and only change its
                // visibility and content.
                photoStudioView = vsPhotoStudio.inflate()
            }
            photoStudioView?.visibility = View.VISIBLE
            // The listener is replaced on every call, so a click opens the style list with the
            // title from the most recent entrance.
            photoStudioView?.setOnClickListener(object : ClickListener() {
                override fun onClick(view: View?) {
                    context?.let {
                        PhotoStudioStyleListActivity.start(it, entrance?.title)
                    }
                }
            })
        } else {
            photoStudioView?.visibility = View.GONE
        }

        // Content is bound even when the entrance is hidden, as long as it was inflated earlier
        // and entrance is non-null.
        photoStudioView?.let {
            val logoImg = it.findViewById<ImageView>(R.id.iv_logo)
            val tvTitle = it.findViewById<TextView>(R.id.tv_photo_studio_title)
            val tvSubTitle = it.findViewById<TextView>(R.id.tv_sub_title)
            entrance?.let {
                ImageLoader.fromUrl(it.logo).into(logoImg)
                tvTitle.text = it.title
                tvSubTitle.text = it.subTitle
            }

        }
    }

    companion object {
        /**
         * Static, so it outlives the fragment and is shared by every instance.
         */
        private var singleConfig: SearchConfig.SingleConfig? = null
        fun getSearchConfig(): SearchConfig.SingleConfig? {
            return singleConfig
        }
    }

}
