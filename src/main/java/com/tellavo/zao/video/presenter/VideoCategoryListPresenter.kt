/*
 * Loads a paged, filtered list of clips and themes and turns each entry into a list item for a
 * ListView. loadData restarts from offset 0 and loadMore continues from the running offset. Both
 * go through loadPage, which requests 20 entries with the filters last given to setFilters. Each
 * reply moves offset forward by its count, and its entries are mapped into CementModel items
 * before showData or showError is called on the view, if it is still held.
 */
package com.tellavo.zao.video.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.models.ClipTheme
import com.talvetra.framework.cement.CementModel
import io.reactivex.observers.DisposableObserver
import com.tellavo.zao.ui.common.BaseListContract.ListPresenter
import com.tellavo.zao.ui.common.BaseListContract.ListView
import com.tellavo.zao.video.adapter.AnimClipItem
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.api.VideoApiService

class VideoCategoryListPresenter(view: ListView, lifecycle: Lifecycle) : BaseVideoClipPresenter<ListView>(lifecycle, view), ListPresenter {

    private var categoryId: String? = null
    private var themeId: String? = null
    private var sourceType: String? = null
    private var tag: String? = null
    private var keyword: String? = null

    /**
     * Server offset of the next page. It is reset to 0 on refresh and advanced by each reply's
     * count, so two pages with count 20 give offset 40.
     */
    private var offset = 0

    /**
     * Filters are only stored here and take effect on the next loadData or loadMore; null values
     * are sent as they are.
     */
    fun setFilters(categoryId: String?, themeId: String?, sourceType: String?, tag: String?, keyword: String?) {
        this.categoryId = categoryId
        this.themeId = themeId
        this.sourceType = sourceType
        this.tag = tag
        this.keyword = keyword
    }

    override fun loadData(page: Int) {
        loadPage(true)
    }

    override fun loadMore() {
        loadPage(false)
    }

    private fun loadPage(refresh: Boolean) {
        if (refresh) offset = 0
        val call = ApiClient.createService(VideoApiService::class.java).getClipList(offset, 20, categoryId, themeId, sourceType, tag, keyword)
        subscribeLegacy(call, object : ApiResultCallback<PagedResult<ClipTheme>>() {
            override fun onSuccess(result: PagedResult<ClipTheme>) {
                handleResult(refresh, result)
                val clipThemes = result.lists
                // Advanced before mapping, so an empty page with count 0 leaves the offset
                // unchanged.
                offset += result.count
                val dataList = ArrayList<CementModel<*>>()
                if (clipThemes != null && clipThemes.isNotEmpty()) {
                    for (clipTheme in clipThemes) {
                        // Theme entries become ThemeAdapter, clips and photos become AnimClipItem
                        // when actionStyle is 3 or ClipItem otherwise, activities become
                        // VideoClipActivityItem, and any other entry is dropped.
                        if (clipTheme.isTheme) {
                            dataList.add(ThemeAdapter(clipTheme.theme))
                        } else if (clipTheme.isClip || clipTheme.isPhoto) {
                            if (clipTheme.clip.actionStyle == 3) {
                                dataList.add(AnimClipItem(clipTheme.clip))
                            } else {
                                dataList.add(ClipItem(clipTheme.clip))
                            }
                        } else if (clipTheme.isActivity) {
                            dataList.add(VideoClipActivityItem(clipTheme.activityInfo))
                        }
                    }
                }
                // The view may already be gone, in which case nothing is shown.
                val listView = viewReference.get()
                listView?.showData(dataList, refresh, result.hasMore(), true)
            }

            override fun onFailure(code: Int, msg: String?, tr: Throwable?) {
                // A failed refresh keeps offset at 0, so the next loadMore starts from the first
                // page again.
                viewReference.get()?.showError(refresh, tr)
            }
        } as DisposableObserver<ApiResult<PagedResult<ClipTheme>>>)
    }
}
