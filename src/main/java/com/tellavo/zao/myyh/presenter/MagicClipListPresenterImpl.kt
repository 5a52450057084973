/*
 * Presenter that pages clip themes from the server and turns them into list items for the
 * magic-clip view. Both refresh and loadMore go through loadPage, which asks VideoApi for up to 20
 * themes starting at the offset held in loadedCount. On success the page goes to onThemesLoaded,
 * which advances the counters, maps the supported theme types to ClipItemModel or
 * ActivityItemModel, and hands the list to the view. A refresh resets the counters first, so its
 * request starts at offset zero. Every view call goes through getViewRef()?.get(), so it is
 * skipped when no view is held.
 */
package com.tellavo.zao.myyh.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.http.ApiError
import com.tellavo.zao.http.BaseResponse
import com.tellavo.zao.http.ListResult
import com.tellavo.zao.http.api.ApiCallback
import com.tellavo.zao.http.api.ApiClient
import com.tellavo.zao.http.api.CategoryApi
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.mvp.MvpObserver
import com.tellavo.zao.myyh.presenter.MagicClipListContract.MagicClipListPresenter
import com.tellavo.zao.myyh.presenter.MagicClipListContract.MagicClipListView
import com.tellavo.zao.video.adapter.ActivityItemModel
import com.tellavo.zao.video.adapter.ClipItemModel
import com.tellavo.zao.video.api.VideoApi
import com.tellavo.zao.video.bean.VideoClipActivityInfo
import com.tellavo.zao.video.bean.VideoTipInfo
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.google.gson.JsonElement

class MagicClipListPresenterImpl(view: MagicClipListView, lifecycle: Lifecycle) :
    BaseVideoClipPresenter<MagicClipListView>(lifecycle, view), MagicClipListPresenter {

    companion object {

    }

    private var category: String? = null
    private var pageSize: Int = 0
    private var pageOffset: Int = 0
    private var totalCount: Int = 0

    /** a loaded themes count  */
    private var loadedCount = 0
    /**
     * Copied from the latest successful page's result.hasMore(), and exposed through getHasMore.
     */
    private var hasMore = false

    private var tipInfo: VideoTipInfo? = null
    private var themeIndex = 0
    private var currentTheme: ClipTheme? = null

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun getHasMore(): Boolean {
        return this.hasMore
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setPageOffset(pageOffset: Int) {
        this.pageOffset = pageOffset
    }

    fun setTipInfo(info: VideoTipInfo?) {
        this.tipInfo = info
    }

    fun getTipInfo(): VideoTipInfo? {
        return tipInfo
    }

    fun setCategory(category: String) {
        this.category = category
    }

    /**
     * Resets the paging counters and currentTheme, then fetches the first page.
     */
    override fun refresh(themeIndex: Int) {
        loadPage(true, themeIndex)
    }

    /**
     * Continues from the current loadedCount without resetting anything, so it relies on an
     * earlier refresh having set the offset.
     */
    override fun loadMore() {
        loadPage(false, 2)
    }

    private fun loadPage(isRefresh: Boolean, themeIndex: Int) {
        if (isRefresh) {
            loadedCount = 0
            totalCount = 0
            currentTheme = null
        }

        // The offset is the number of themes already received. For example, a refresh that returns
        // 20 themes leaves loadedCount at 20, so the next loadMore asks for offset 20.
        val call = ApiClient.create(VideoApi::class.java).getThemeList(20, loadedCount)
        subscribe(call, object :
            ApiCallback<ListResult<ClipTheme>>() {
            override fun onSuccess(result: ListResult<ClipTheme>) {
                // A response with a null list is reported like a failure, but with no Throwable,
                // so the view can tell the two cases apart.
                if (result.lists != null) {
                    setHasMore(result.hasMore())
                    onThemesLoaded(result.lists!!, isRefresh, result.hasMore(), true)
                } else {
                    getViewRef()?.get()?.updateState(isRefresh, null)
                }

            }

            override fun onFailure(code: Int, message: String?, e: Throwable?) {
                getViewRef()?.get()?.updateState(isRefresh, e)
            }

        })

    }

    private fun onThemesLoaded(
        themes: List<ClipTheme>,
        isRefresh: Boolean,
        hasMore: Boolean,
        success: Boolean
    ) {
        // This runs before the items are built. The next request's offset therefore counts skipped
        // theme types too.
        loadedCount += themes.size
        totalCount += themes.size
        val clips = themes.toList()
        val list: MutableList<Any> = ArrayList()
        for (clipTheme in clips) {
            // Incremented once per theme, including those the when below ignores.
            themeIndex++
            val type: Int = clipTheme.type
            // 100: video clip entry, 102: activity entry; other types are skipped
            when (type) {
                100 -> {
                    val clip: VideoClip = clipTheme.clip
                    val themeType: Int = clipTheme.clip.themeType
                    // The clip's own themeType is stored alongside it for the adapter.
                    list.add(ClipItemModel(clip, themeType))
                }
                102 -> {
                    val info: VideoClipActivityInfo = clipTheme.activityInfo
                    list.add(ActivityItemModel(info))
                }
            }
        }

        // The success flag is always true on this path. Failures reach the view only through
        // updateState.
        getViewRef()?.get()?.showThemes(list, isRefresh, hasMore, success)
    }

    // 加载分类信息
    fun loadCategoryInfo(category: String?) {
        val view = getViewRef()?.get()
        // Sends a "category" request for the given category, tied to the view captured just above.
        // Both callbacks discard their results.
        ApiClient.subscribe(
            ApiClient.create(CategoryApi::class.java)
                .request("category", category)
        , object :
            MvpObserver<BaseResponse<JsonElement>>(view, false) {
            override fun onSuccess(t: BaseResponse<JsonElement>?) {

            }

            override fun onFailure(code: Int, msg: String?, error: ApiError?) {

            }
        })
    }

}
