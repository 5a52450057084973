/*
 * Pages through a production's videos for a UiView and deletes videos from it. Both public load
 * entry points lead to the private loadData, which keeps a running offset: a refresh resets it to
 * zero, each successful page adds the server's count to it, and loadMore continues from there.
 * Only a refresh pushes the page data to showVideo and updates autoLoad. deleteVideos asks the
 * view to refresh once the server confirms.
 */
package com.tellavo.zao.album.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.album.api.AlbumApi
import com.tellavo.zao.album.contract.AlbumUiContract.UiListener
import com.tellavo.zao.album.contract.AlbumUiContract.UiView
import com.tellavo.zao.album.pager.UserPhotoAdapter
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.PageInfo
import com.google.gson.JsonElement

class MakeClassifyDetailPresenter(
    private val view: UiView,
    lifecycle: Lifecycle,
    private val id: String
) : BasePresenter(lifecycle), UiListener {
    /**
     * Position where the next page request starts; only loadData and its success handler change
     * it.
     */
    private var offset = 0
    var autoLoad = false


    override fun loadData(type: Int) {
        // The type argument is ignored, so every call is a full refresh.
        loadData(true)
    }

    override fun loadMore() {
        loadData(false)
    }


    private fun loadData(refresh: Boolean) {
        if (refresh) {
            offset = 0
        }
        subscribeTo(
            ApiClient.createService(VideoApiService::class.java).getProductionDetail(
                21,
                offset,
                id
            ),
            object : BaseSubscriber<ApiResult<PageInfo>>(view, false) {
                override fun onSuccess(entity: ApiResult<PageInfo>) {
                    val lists = entity.data.lists
                    // Advances by the returned count: for example, offset 0 and a count of 20 make
                    // the next loadMore request start at 20.
                    offset += entity.data.count
                    if (refresh) {
                        this@MakeClassifyDetailPresenter.view.showVideo(entity.data)
                        autoLoad = entity.data.isAutoLoad()
                    }
                    val list: MutableList<UserPhotoAdapter> = ArrayList<UserPhotoAdapter>()
                    // A null or empty list still reaches showData as an empty list, so the view
                    // gets the page's refresh and hasMore flags either way.
                    if (lists != null && lists.isNotEmpty()) {
                        for (userPhotoInfo in lists) {
                            list.add(UserPhotoAdapter(userPhotoInfo))
                        }
                    }
                    this@MakeClassifyDetailPresenter.view.showData(list, refresh, entity.data.hasMore(), true)
                }

                override fun onFailure(code: Int, msg: String?, dialogInfo: DialogInfo?) {
                    super.onFailure(code, msg, dialogInfo)
                    this@MakeClassifyDetailPresenter.view.showError(refresh, null)
                }
            }
        )
    }

    /**
     * This id parameter shadows the presenter's id, so the server receives the one passed in.
     */
    fun deleteVideos(videoids: String, id: String) {
        subscribeTo(
            ApiClient.createService(AlbumApi::class.java)
                .removeVideos(
                    videoids, id
                ),
            object :
                BaseSubscriber<ApiResult<JsonElement>>(view, true) {
                override fun onSuccess(entity: ApiResult<JsonElement>) {
                    this@MakeClassifyDetailPresenter.view.refreshView()
                }
            }
        )
    }


    companion object
}
