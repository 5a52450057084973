/*
 * Runs paged clip searches and keeps the user's search history in key-value storage. A call to
 * searchClips with refresh true resets the page offset and remembers the query and source; later
 * loadMore calls reuse them and move the offset forward. History is stored as one comma-joined
 * string of "keyword_count" entries. Reading searchHistory fills mHistoryCount, which
 * getHistoryCount, putHistoryCount and saveSearchHistory then use. Counts for keywords that are
 * not in mHistoryCount are dropped when the history is saved.
 */
package com.tellavo.zao.video.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.presenter.SearchConfigPresenter
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.subscribe.adapter.LineItem
import com.tellavo.zao.subscribe.adapter.SubscriptionItem
import com.tellavo.zao.subscribe.adapter.TitleItem
import com.tellavo.zao.subscribe.bean.SubscriptionList
import com.talvetra.framework.cement.CementModel
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.contract.FeedContract

class VideoSearchPresenterImpl(view: FeedContract.FeedPresenter, lifecycle: Lifecycle) : SearchConfigPresenter<FeedContract.FeedPresenter>(view, lifecycle), FeedContract.FeedView {
    private var page = 0
    private var searchSource = 0
    /**
     * Maps each keyword to its count as a string. It is filled by searchHistory and
     * putHistoryCount and is never cleared here, so entries from earlier reads stay in it.
     */
    private var mHistoryCount: LinkedHashMap<String, String> = LinkedHashMap()
    private var lastSearch = ""
    val searchHistory: List<String>
        get() {
            val str = KvStorage.getUserString(HISTORY_KEY, "")
            if (!TextUtils.isEmpty(str)) {
                // Splits on the last "_", so "x_y_2" gives key "x_y" and count 2.
                val array = str!!.split(",").toMutableList()
                val history: MutableList<String> = ArrayList()
                // Entries are stored as "keyword_count"; only counts 1, 2 and 3 are accepted.
                for (item in array) {
                    if (item.contains("_")) {
                        val key = item.substring(0, item.lastIndexOf("_"))
                        val value = item.substring(item.lastIndexOf("_") + 1)
                        if (TextUtils.equals(value, "1") || TextUtils.equals(value, "2") || TextUtils.equals(value, "3")) {
                            history.add(key)
                            mHistoryCount[key] = value
                        } else {
                            // A suffix other than 1 to 3, such as "cats_7", keeps the whole entry
                            // "cats_7" as the keyword, with count 1.
                            history.add(item)
                            mHistoryCount[item] = "1"
                        }
                    } else {
                        history.add(item)
                        mHistoryCount[item] = "1"
                    }
                }
                return history
            }
            return ArrayList()
        }

    fun putHistoryCount(text: String, updateCount: Int) {
        mHistoryCount[text] = updateCount.toString()
    }

    /**
     * A missing or out-of-range value, such as "5", gives 1. A stored "2" gives 2.
     */
    fun getHistoryCount(text: String): Int {
        val count = mHistoryCount[text]
        return if (!TextUtils.isEmpty(count) && (TextUtils.equals(count, "1") || TextUtils.equals(count, "2") || TextUtils.equals(count, "3"))) {
            count!!.toInt()
        } else 1
    }

    fun saveSearchHistory(list: List<String>) {
        if (!list.isEmpty()) {
            // Only the first 10 entries are kept, so the order of the list decides which ones
            // survive.
            val limitedList: List<String> = if (list.size > MAX_HISTORIES_COUNT) {
                list.subList(0, MAX_HISTORIES_COUNT)
            } else {
                list
            }
            val mappedList: MutableList<String> = ArrayList()
            for (item in limitedList) {
                val count = mHistoryCount[item]
                // Keywords without a known count are written without a suffix, and they read back
                // later with count 1.
                if (!TextUtils.isEmpty(count)) {
                    mappedList.add("${item}_$count")
                } else {
                    mappedList.add(item)
                }
            }
            KvStorage.putUserValue(HISTORY_KEY, mappedList.joinToString(","))
        } else {
            // An empty list clears the stored history.
            KvStorage.putUserValue(HISTORY_KEY, "")
        }
    }

    override fun loadMore() {
        searchClips(lastSearch, false, searchSource)
    }

    fun searchClips(text: String, refresh: Boolean, source: Int) {
        if (refresh) {
            page = 0
            lastSearch = text
            searchSource = source
        }
        val videoService = ApiClient.createService(VideoApiService::class.java)
        // Each page asks for 20 items starting at the offset in page. On loadMore it uses the
        // remembered query and source.
        subscribeTo(videoService.searchThemeClips(text, 20, page, source), object : BaseSubscriber<ApiResult<SubscriptionList<ClipTheme>>>(viewReference?.get()) {
            override fun onSuccess(result: ApiResult<SubscriptionList<ClipTheme>>) {
                handleResult(refresh, result.data)
                val clipList = result.data
                // The page offset moves forward by the count the server reports, for example from
                // 0 to 20 after a first full page. It does not move by the number of rows built
                // here.
                page += clipList.count
                val allItems: MutableList<CementModel<*>> = ArrayList()
                // Header rows are added only on a refresh, so pages appended later carry list rows
                // only. These are the subscription title, the subscription items, the divider, and
                // the material title with allCount.
                if (refresh) {
                    if (clipList.subscriptions != null && !clipList.subscriptions.isEmpty()) {
                        allItems.add(TitleItem("订阅号"))
                        for (subscription in clipList.subscriptions) {
                            allItems.add(SubscriptionItem(subscription))
                        }
                        allItems.add(LineItem())
                    }
                    if (clipList.lists != null && !clipList.lists!!.isEmpty()) {
                        allItems.add(TitleItem("素材 · " + clipList.allCount))
                    }
                }
                if (clipList.lists != null && !clipList.lists!!.isEmpty()) {
                    for (theme in clipList.lists!!) {
                        // Each entry becomes a theme, clip or activity row, and photos also become
                        // clip rows. Entries that match none of these are skipped.
                        if (theme.isTheme) {
                            allItems.add(ThemeAdapter(theme.theme))
                        } else if (theme.isClip || theme.isPhoto) {
                            allItems.add(ClipItem(theme.clip))
                        } else if (theme.isActivity) {
                            allItems.add(VideoClipActivityItem(theme.activityInfo))
                        }
                    }
                }
                // The server's emptyText is shown as a toast when no rows were built, and
                // showSearchResult is still called with the empty list.
                if (allItems.isEmpty()) {
                    Toaster.show(clipList.emptyText)
                }
                viewReference?.get()?.showSearchResult(allItems, refresh, clipList.hasMore(), clipList.allCount)
            }

            override fun onFailure(httpCode: Int, message: String?, alertDialogInfo: DialogInfo?) {
                super.onFailure(httpCode, message, alertDialogInfo)
                // The view is reset after the base failure handling. The page offset is not moved
                // forward, so a later loadMore asks for the same offset again.
                viewReference?.get()?.reset()
            }
        })
    }

    companion object {
        private const val HISTORY_KEY = "video_search_history"
        const val MAX_HISTORIES_COUNT = 10
    }
}
