/*
 * Fetches classify items from the server in pages of 20, wraps each one as a ClassifyItem, and
 * hands them to the view together with the page's punishment info. A refresh resets the offset,
 * and every successful page advances it by the server's count. Deletion sends the item id to the
 * server and only reports the original row position back to the view.
 */
package com.tellavo.zao.video.view

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.PagedResultWithPunishment
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.video.adapter.ClassifyItem
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.VideoTemplate
import com.tellavo.zao.video.contract.SelectionContract
import com.google.gson.JsonElement

class MakeClassifyListPresenter(view: SelectionContract.MakeClassifyView, lifecycle: Lifecycle) : BasePresenter(lifecycle), SelectionContract.SelectionView {
    private val view: SelectionContract.MakeClassifyView
    /**
     * Number of items already received; loadMore asks for the next page starting here.
     */
    private var offset = 0
    /**
     * Every call is a full refresh, whatever the type.
     */
    override fun loadData(type: Int) {
        requestList(true)
    }

    override fun loadMore() {
        requestList(false)
    }

    private fun requestList(refresh: Boolean) {
        if (refresh) {
            offset = 0
        }
        val service = ApiClient.createService(VideoApiService::class.java)
        subscribeTo(service.getClassifyList(20, offset), object : BaseSubscriber<ApiResult<PagedResultWithPunishment<VideoTemplate>>>(view, false) {
            override fun onSuccess(entity: ApiResult<PagedResultWithPunishment<VideoTemplate>>) {
                val data = entity.data
                val infos = data.lists
                // Advances by the server's count, not the list size. Example: offset 20 with count
                // 20 makes the next request start at 40.
                offset += data.count
                val items: MutableList<ClassifyItem> = ArrayList()
                // A null or empty list still reaches showData as an empty list, so a refresh
                // clears the rows.
                if (infos != null && !infos.isEmpty()) {
                    for (itemInfo in infos) {
                        items.add(ClassifyItem(itemInfo))
                    }
                }
                // The data is shown before the punishment update, so the countdown and overlay
                // logic runs after the rows are in place.
                this@MakeClassifyListPresenter.view.showData(items, refresh, data.hasMore(), true)
                this@MakeClassifyListPresenter.view.updatePunishmentInfo(data.punishment);
            }

            override fun onFailure(reason: Int, msg: String?, dialogInfo: DialogInfo?) {
                super.onFailure(reason, msg, dialogInfo)
                // Runs after the base failure handling and reports the error without a throwable.
                this@MakeClassifyListPresenter.view.showError(refresh, null as Throwable?)
            }
        })
    }

    /**
     * The position is only passed through to the view, which uses it to find the pending id.
     * Failures get only BaseSubscriber's handling.
     */
    fun deleteItem(position: Int, typesid: String) {
        val service = ApiClient.createService(VideoApiService::class.java)
        subscribeTo(service.removeClassify(typesid), object : BaseSubscriber<ApiResult<JsonElement>>(view, true) {
            override fun onSuccess(entity: ApiResult<JsonElement>) {
                this@MakeClassifyListPresenter.view.onDeleteSuccess(position)
            }
        })
    }

    init {
        this.view = view
    }
}
