/*
 * Loads a package's gifs from VideoApi in pages of 20 and deletes selected gifs, reporting each
 * outcome to the view. refresh and loadMore share loadGifs, which differ only in whether the
 * offset is reset first. Both requests go through subscribeLegacy, whose callbacks pass success or
 * failure on to the view.
 */
package com.tellavo.zao.ui.main.mine.giflist.packagedetail

import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.mvp.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class GifPackageDetailPresenterImpl(private val view: GifPackageDetailContract.View, private val packageId: String) : BasePresenter(), GifPackageDetailContract.Presenter {
    override fun refresh() {
        loadGifs(true)
    }

    override fun loadMore() {
        loadGifs(false)
    }

    /**
     * This counts the items received so far and is used as the next page's start. It only grows on
     * success, so a failed page is asked for again at the same offset. For example, after two full
     * pages it is 40, and refresh sets it back to 0.
     */
    private var offset = 0
    private fun loadGifs(isRefresh: Boolean) {
        if (isRefresh) offset = 0

        subscribeLegacy(ApiClient.createApi(VideoApi::class.java).getPackageGifs(packageId, 20, offset),
                object : ApiResultCallback<PagedResult<Gif>>() {
                    override fun onSuccess(result: PagedResult<Gif>) {
                        offset += result.count
                        // isRefresh tells the view whether to replace or append the rows, and
                        // hasMore() tells it whether further loadMore calls make sense.
                        view.showData(result.lists!!, isRefresh, result.hasMore(), true)
                    }

                    override fun onFailure(code: Int, msg: String?, throwable: Throwable?) {
                        view.showError(isRefresh, throwable)
                    }
                })
    }

    /**
     * The view only learns whether the whole request succeeded, not which items were removed.
     */
    fun deleteGifs(selectedItems: Collection<Gif>) {
        subscribeLegacy(ApiClient.createApi(VideoApi::class.java).deleteGifs(buildDeleteRequest(selectedItems)),
                object : ApiResultCallback<JsonElement>() {
                    override fun onSuccess(result: JsonElement) {
                        view.onDeleteResult(true)
                    }

                    override fun onFailure(code: Int, msg: String?, throwable: Throwable?) {
                        view.onDeleteResult(false)
                    }
                })
    }

    // Groups the selected video ids by their package id
    fun buildDeleteRequest(selectedItems: Collection<Gif>): JsonObject {
        // For example, items (pkgA,v1), (pkgA,v2) and (pkgB,v3) give
        // {"pkgA":["v1","v2"],"pkgB":["v3"]}. An empty selection gives {}.
        val request = JsonObject()
        for (value in selectedItems) {
            val videoIds = if (request.has(value.packageId)) {
                request.getAsJsonArray(value.packageId)
            } else JsonArray()

            videoIds.add(value.videoId)
            // For a package already present, this re-adds the same array under its key, so nothing
            // is lost. For a new package, it inserts the fresh array.
            request.add(value.packageId, videoIds)
        }
        return request
    }
}
