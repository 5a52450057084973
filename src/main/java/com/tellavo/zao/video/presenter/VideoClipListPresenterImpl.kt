/*
 * Loads a paged feed of clip themes for one category, keeps every loaded page in a cache shared by
 * all instances, and turns each page into adapter models for the view. loadData either replays the
 * cached list or calls requestClips, which picks the collected-themes endpoint or the category
 * endpoint, updates the cache and hands the page to applyClipList. applyClipList may hold back one
 * item for the next page, counts item kinds, and inserts a single tip item once the counters
 * allow. setCategory must run before loadData or any request callback, since category is read with
 * !!.
 */
package com.tellavo.zao.video.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.LogApi
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.video.adapter.AnimClipItem
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ClipTitleItem
import com.tellavo.zao.video.adapter.RecommendItem
import com.tellavo.zao.video.adapter.RecommendItem1
import com.tellavo.zao.video.adapter.RecommendItem2
import com.tellavo.zao.video.adapter.RecommendItem3
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.adapter.VideoTipItem
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.VideoTipInfo
import com.tellavo.zao.video.contract.TipContract
import com.google.gson.JsonElement
import io.reactivex.observers.DisposableObserver
import com.talvetra.framework.cement.CementModel

class VideoClipListPresenterImpl(
    view: TipContract.TipPresenter,
    lifecycle: Lifecycle
) : BaseVideoClipPresenter<TipContract.TipPresenter>(lifecycle, view), TipContract.TipView {

    /**
     * Sent as the paging offset; applyClipList adds each page's size, and a refresh resets it to
     * 0.
     */
    private var loadedCount = 0   //已经显示的子项数量

    /**
     * Set only by a refresh of the category endpoint; the collected-themes branch never changes
     * it.
     */
    var tips: VideoTipInfo? = null  //操作提示
    private var category: String? = null    //当前分类

    /**
     * These counters persist across pages and are reset only on a category-endpoint refresh; their
     * sum's parity decides where the tip may go.
     */
    var themeCount = 0    //主题数量
    var clipCount = 0     //作品数量
    var activityCount = 0 //活动数量
    var baseCount = 0     //基数
    var tipInserted = false    //是否已经显示过提示了

    /**
     * Item held back from the previous page, prepended to the next one.
     */
    private var carryOverTheme: ClipTheme? = null
    /**
     * Grows by the cumulative loadedCount on every page, so it is a running total of totals. E.g.
     * a 20-item first page gives 20 (even, nothing held); a 15-item second page makes loadedCount
     * 35 and this 55, which is odd, so the last item is held and it drops to 54.
     */
    private var carryCount = 0

    /**
     * Handed to onItemRangeChanged when the cache is replayed.
     */
    var scrollY = 0
    var  scrollX = 0

    override fun setCategory(category: String) {
        this.category = category
    }

    override fun loadData(type: Int) {
        // Throws if setCategory was never called.
        val categoryId = category!!
        val clipsList = cache[categoryId]

        //有缓存时直接显示缓存
        if (type == 1 && clipsList != null && clipsList.isNotEmpty()) {
            // Resets paging state so the cached list is re-applied as a first page from offset 0,
            // using the last known hasMore.
            loadedCount = 0
            carryCount = 0
            carryOverTheme = null
            applyClipList(clipsList, true, hasMore, true)
            viewReference?.get()?.onItemRangeChanged(scrollX,scrollY)
        } else {
            // Any type other than 1, or an empty or missing cache, goes to the network; type is
            // forwarded to getThemeClips.
            requestClips(true, type)
        }
    }

    override fun loadMore() {
        // Pages after the first always send type 2 and keep the current offset.
        requestClips(false, 2)
    }

    private fun requestClips(refresh: Boolean, type: Int) {
        if (refresh) {
            loadedCount = 0
            carryCount = 0
            carryOverTheme = null
        }

        // Collected themes use this fixed key; both branches request 20 items at offset
        // loadedCount.
        if (category == "custom_category_collect_id") {
            //如果获取收藏的列表
            subscribeLegacy(ApiClient.createService(VideoApiService::class.java)
                    .getCollectedThemes(20,
                            loadedCount), object : ApiResultCallback<PagedResult<ClipTheme>>() {
                override fun onSuccess(result: PagedResult<ClipTheme>) {
                    handleResult(refresh, result)
                    if (result.lists != null) {
                        hasMore = result.hasMore()
                        if (refresh) {
                            // A refresh replaces the cache entry; a next page appends to the
                            // existing entry, which !! requires, so a refresh must have succeeded
                            // first.
                            cache[category!!] = result.lists!!
                        } else {
                            cache[category!!]!!.addAll(result.lists!!)
                        }
                        applyClipList(result.lists!!, refresh, result.hasMore(), true)
                    } else {
                        // A response without lists is reported as an error with no throwable.
                        viewReference?.get()?.showError(refresh, null)
                    }
                }

                override fun onFailure(code: Int, message: String?, error: Throwable?) {
                    viewReference?.get()?.showError(refresh, error)
                }
            } as DisposableObserver<ApiResult<PagedResult<ClipTheme>>>)
        } else {
            // Next-page requests send the view's getEmptyText as an extra id; a refresh, or a
            // missing view, sends "".
            val id = if (!refresh && viewReference?.get() != null) {
                viewReference?.get()?.getEmptyText()
            } else {
                ""
            }
            subscribeLegacy(ApiClient.createService(VideoApiService::class.java)
                    .getThemeClips(category, 20,
                            loadedCount, id, type), object : ApiResultCallback<PagedResult<ClipTheme>>() {
                override fun onSuccess(result: PagedResult<ClipTheme>) {
                    handleResult(refresh, result)
                    if (refresh) {
                        // Tip state and counters restart only on refresh, so a tip already shown
                        // is not repeated on later pages.
                        tips = result.tips
                        themeCount = 0
                        clipCount = 0
                        activityCount = 0
                        baseCount = 0
                        tipInserted = false
                    }
                    if (result.lists != null) {
                        hasMore = result.hasMore()
                        if (refresh) {
                            cache.put(category!!, result.lists!!)
                        } else {
                            cache[category!!]!!.addAll(result.lists!!)
                        }
                        applyClipList(result.lists!!, refresh, result.hasMore(), true)
                    } else {
                        viewReference?.get()?.showError(refresh, null)
                    }
                    // The view is told of new tips after the list has been shown.
                    if (refresh && result.tips != null) {
                        viewReference?.get()?.notifyTipsChanged(result.tips)
                    }
                }

                override fun onFailure(code: Int, message: String?, error: Throwable?) {
                    viewReference?.get()?.showError(refresh, error)
                }
            } as DisposableObserver<ApiResult<PagedResult<ClipTheme>>>)
        }
    }

    /**
     * manualShow receives hasMore, so the odd-count hold-back happens only when more pages are
     * expected and the last page is never trimmed.
     */
    private fun applyClipList(
        clips: List<ClipTheme>?,
        firstPage: Boolean,
        manualShow: Boolean,
        defaultLoading: Boolean
    ) {
        // Throws if clips is null.
        loadedCount += clips!!.size
        carryCount += loadedCount
        val newList = clips.toMutableList()

        // Category "-3" skips the hold-back entirely; any carried item is neither prepended nor
        // replaced.
        if (!TextUtils.equals(category, "-3")) {
            carryOverTheme?.let { newList.add(0, it) }
            if (manualShow) {
                //数量为奇数时，最后一个留到下一页显示
                if (carryCount > 0 && carryCount % 2 != 0) {
                    carryOverTheme = newList[newList.size - 1]
                    newList.removeAt(newList.size - 1)
                    carryCount--
                } else {
                    carryOverTheme = null
                }
            } else {
                carryOverTheme = null
            }
        }

        val data = ArrayList<CementModel<*>>()
        var index = 0
        for (clipTheme in newList) {
            // Themes, clips or photos, and activities each bump their counter; recommend and title
            // rows leave the counters unchanged. Clips with actionStyle 3 become animated items.
            if (clipTheme.isTheme) {
                themeCount++
                data.add(ThemeAdapter(clipTheme.theme))
            } else if (clipTheme.isClip || clipTheme.isPhoto) {
                clipCount++
                if (clipTheme.clip.actionStyle == 3) {
                    data.add(AnimClipItem(clipTheme.clip))
                } else {
                    data.add(ClipItem(clipTheme.clip))
                }
            } else if (clipTheme.isActivity) {
                activityCount++
                data.add(VideoClipActivityItem(clipTheme.activityInfo))
            } else if (clipTheme.isRecommend) {
                // Recommend types 1, 2 and 3 map to three classes; any other type falls back to
                // RecommendItem3.
                when (clipTheme.recommendInfo.type) {
                    1 -> data.add(RecommendItem(clipTheme.recommendInfo))
                    2 -> data.add(RecommendItem1(clipTheme.recommendInfo))
                    3 -> data.add(RecommendItem2(clipTheme.recommendInfo))
                    else -> data.add(RecommendItem3(clipTheme.recommendInfo))
                }
            } else if (clipTheme.isTitle) {
                // Only the very first row of a first page gets a title with the false flag.
                if (index == 0 && firstPage) {
                    data.add(ClipTitleItem(clipTheme.clipTitle, false))
                } else {
                    data.add(ClipTitleItem(clipTheme.clipTitle, true))
                }
            }

            //显示操作提示
            val tipInfo = tips
            // The tip is added right after an item when the counter sum is even, clipCount has
            // reached the threshold and the tip is enabled; it is added at most once until a
            // refresh. E.g. threshold 4, baseCount 0, 2 themes seen: after the 4th clip the sum is
            // 6, so the tip follows that clip.
            if (tipInfo != null && !tipInserted) {
                if ((activityCount + clipCount + themeCount + baseCount) % 2 == 0) {
                    if (clipCount >= tipInfo.threshold()) {
                        if (tipInfo.isEnabled) {
                            tipInserted = true
                            data.add(VideoTipItem(tipInfo))
                        }
                    }
                }
            }
            ++index
        }
        // The whole converted page is sent at once, passing firstPage and manualShow through.
        viewReference?.get()?.showData(data, firstPage, manualShow, defaultLoading)
    }

    /**
     * Removes the collection on the server, then asks the view to drop the model; the cache is not
     * updated.
     */
    override fun updateClipModel(clipId: String, model: CementModel<*>) {
        ApiClient.subscribe(ApiClient.createService(TaskApi::class.java)
                .removeCollect(clipId),
                object : BaseSubscriber<ApiResult<Any>>(viewReference?.get(), true) {
                    override fun onSuccess(result: ApiResult<Any>?) {
                        viewReference?.get()?.onItemRemoved(model)
                    }
                })
    }

    /**
     * Only sends a log request; success and failure are both ignored, so the view never changes.
     */
    override fun requestCategoryChange(categoryId: String?) {
        ApiClient.subscribe(ApiClient.createService(LogApi::class.java).sendVideoClipGlideLog("category", categoryId),
                object : BaseSubscriber<ApiResult<JsonElement>>(viewReference?.get(), false) {
                    override fun onFailure(code: Int, message: String?, dialog: DialogInfo?) {
                        //忽略失败
                    }
                    override fun onSuccess(result: ApiResult<JsonElement>?) {}
                })
    }

    companion object {

        /**
         * Lives for the whole process and is keyed by category id; its lists are mutable because
         * load-more appends to them.
         */
        private val categoryCache = HashMap<String, MutableList<ClipTheme>>()

        val cache: HashMap<String, MutableList<ClipTheme>>
            get() = categoryCache
    }

}
