/*
 * Presenter that pages through clip themes from the video service, turns each page into list items
 * and passes them to the view, and also sends a category log call. Both loadData and loadMore go
 * through fetchThemes, whose success callback hands the page to dispatchThemes; that step advances
 * the offset, converts themes by type and calls showData. A reset fetch zeroes offset, loadedCount
 * and currentTheme before requesting, while loadMore keeps them, so each further page starts where
 * the last one ended.
 */
package com.tellavo.zao.video.view.magicimage

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.LogApi
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.mvp.BaseSubscriber
import com.talvetra.framework.cement.CementModel
import io.reactivex.observers.DisposableObserver
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.adapter.VideoClipItem
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.VideoTipInfo
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.tellavo.zao.video.view.magicimage.MagicImageContract.Presenter
import com.tellavo.zao.video.view.magicimage.MagicImageContract.View2
import com.google.gson.JsonElement

class MagicClipListPresenterImpl(view: Presenter, lifecycle: Lifecycle)
    : BaseVideoClipPresenter<Presenter>(lifecycle, view), View2 {

    /**
     * Count of themes received since the last reset, sent as the request offset for the next page.
     */
    private var offset: Int = 0
    private var pageSize: Int = 0
    private var total: Int = 0
    private var tipInfo: VideoTipInfo? = null
    private var category: String? = null
    private var themeCount: Int = 0
    private var currentTheme: ClipTheme? = null
    private var loadedCount: Int = 0


    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    fun setTipInfo(tipInfo: VideoTipInfo?) {
        this.tipInfo = tipInfo
    }

    fun getTipInfo(): VideoTipInfo? {
        return tipInfo
    }

    fun setCategory(category: String) {
        this.category = category
    }

    override fun loadData(directoryId: Int) {
        fetchThemes(true, directoryId)
    }

    override fun loadMore() {
        fetchThemes(false, 2)
    }

    /**
     * 加载theme数据
     */
    private fun fetchThemes(reset: Boolean, directoryId: Int) {
        // Clearing state before the request makes a reset fetch always ask for the page at offset
        // 0.
        if (reset) {
            offset = 0
            loadedCount = 0
            currentTheme = null
        }
        // Requests up to 20 themes starting at the current offset.
        subscribeLegacy(
                ApiClient.createService(VideoApiService::class.java).getMyyhLists(20, offset),
                object : ApiResultCallback<PagedResult<ClipTheme>>() {
                    override fun onSuccess(result: PagedResult<ClipTheme>) {
                        // A response without a list is shown as an error with no throwable, and
                        // reset tells the view whether the first load failed.
                        if (result.lists != null) {
                            // Stored on the base presenter so callers can check whether more pages
                            // exist.
                            hasMore = result.hasMore()
                            dispatchThemes(result.lists!!,
                                    reset,
                                    result.hasMore(),
                                    true)
                        } else {
                            viewReference?.get()?.showError(reset, null)
                        }
                    }

                    override fun onFailure(code: Int, message: String?, error: Throwable?) {
                        viewReference?.get()?.showError(reset, error)
                    }
                } as DisposableObserver<ApiResult<PagedResult<ClipTheme>>>)
    }

    /**
     * 加载theme返回结果
     */
    private fun dispatchThemes(themes: List<ClipTheme>, reset: Boolean, hasMore: Boolean, fromNetwork: Boolean) {
        // Example: with offset 20 and a page of 20 themes, offset becomes 40, so the next loadMore
        // requests from 40.
        offset += themes.size
        loadedCount += offset
        val newThemes = ArrayList<CementModel<*>>()
        themes.toList().forEach { theme ->
            themeCount++
            when (theme.type) {
                // Type 100 becomes a clip item built from the clip's theme type, and type 102
                // becomes an activity item; other types still raise themeCount but add no item.
                100 -> {
                    val clip = theme.clip
                    newThemes.add(VideoClipItem(clip, theme.clip.themeType))
                }
                102 -> {
                    val activityInfo = theme.activityInfo
                    newThemes.add(VideoClipActivityItem(activityInfo))
                }
            }
        }
        viewReference?.get()?.showData(newThemes, reset, hasMore, fromNetwork)
    }

    fun loadCategory(category: String?) {
        // Both callbacks are empty, so the log result is ignored and nothing changes in the view.
        ApiClient.subscribe(
                ApiClient.createService(LogApi::class.java)
                        .sendVideoClipGlideLog("category", category),
                object : BaseSubscriber<ApiResult<JsonElement>>(viewReference?.get(), false) {
                    override fun onFailure(code: Int, message: String?, dialog: DialogInfo?) {
                    }
                    override fun onSuccess(result: ApiResult<JsonElement>?) {
                    }
                })
    }

    companion object
}
