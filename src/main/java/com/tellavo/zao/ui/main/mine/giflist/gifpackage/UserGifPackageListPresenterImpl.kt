/*
 * Fetches the user's gif packages 20 at a time and flattens each one into a header row followed by
 * up to eight gif rows for the view. refresh and loadMore share one loader, and the only
 * difference is whether offset restarts at 0. Deletes group the selected video ids by package id
 * into one JSON object and report only success or failure back to the view.
 */
package com.tellavo.zao.ui.main.mine.giflist.gifpackage

import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.models.UserGifPackage
import com.tellavo.zao.models.UserGifPackageItem
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.util.CollectionUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UserGifPackageListPresenterImpl(private val view: UserGifPackageListContract.UserGifPackageListView) : BasePresenter(),
        UserGifPackageListContract.UserGifPackageListPresenter {

    companion object {}

    /**
     * Advanced by each page's count field after a successful load, so loadMore asks for the page
     * after the ones already received.
     */
    private var offset = 0

    override fun refresh() {
        loadPackages(true)
    }

    override fun loadMore() {
        loadPackages(false)
    }

    private fun loadPackages(refresh: Boolean) {
        if (refresh) offset = 0
        subscribeLegacy(ApiClient.createService(VideoApi::class.java).getGifPackages(20, offset),
                object : ApiResultCallback<PagedResult<UserGifPackage>>() {
                    override fun onSuccess(result: PagedResult<UserGifPackage>) {
                        offset += result.count
                        // The view receives the flattened rows, not the packages themselves.
                        val prepareList: List<UserGifPackageItem> = flattenPackages(result.lists!!)
                        view.showData(prepareList, refresh, result.hasMore(), true)
                    }

                    override fun onFailure(code: Int, msg: String?, error: Throwable?) {
                        view.showError(refresh, error)
                    }
                })
    }

    /**
     * For example, a package with 3 gifs yields 4 rows with none flagged. One with 10 gifs yields
     * 9 rows, the header plus 8 gifs, with only the 8th flagged. A package with exactly 8 gifs
     * also has its 8th flagged.
     */
    private fun flattenPackages(packageList: List<UserGifPackage>): List<UserGifPackageItem> {
        val list: ArrayList<UserGifPackageItem> = ArrayList()
        for (gifPkg in packageList) {
            list.add(UserGifPackageItem(gifPkg.gifPackage))
            // A package whose gif list is empty still contributes its header row.
            if (CollectionUtils.isNotEmpty(gifPkg.gitList)) {
                var count = 0
                // At most 8 gifs per package; the 8th one is flagged as having more
                for (g in gifPkg.gitList) {
                    // count is incremented before the test, so the ninth gif stops the loop
                    // without being added.
                    if (++count > 8) break
                    list.add(UserGifPackageItem(gifPkg.gifPackage, g, count == 8))
                }
            }
        }
        return list
    }

    fun deleteGifs(selectIds: Collection<UserGifPackageItem>) {
        val json = buildDeleteJson(selectIds)
        subscribeLegacy(ApiClient.createService(VideoApi::class.java).deleteGifs(json),
                object : ApiResultCallback<JsonElement>() {
                    // The response body is ignored; any success counts as the delete succeeding.
                    override fun onSuccess(result: JsonElement) {
                        view.onDeleteResult(true)
                    }

                    override fun onFailure(code: Int, msg: String?, error: Throwable?) {
                        view.onDeleteResult(false)
                    }
                })
    }

    /**
     * For example, gifs A and B in package p1 and gif C in p2 produce {"p1":["A","B"],"p2":["C"]}.
     */
    private fun buildDeleteJson(selectIds: Collection<UserGifPackageItem>): JsonObject {
        val json = JsonObject()

        for (data in selectIds) {
            if (data.isPackageItem) continue
            val packageId = data.gif!!.packageId
            val array = if (json.has(packageId)) json.getAsJsonArray(packageId) else JsonArray()
            array.add(data.gif!!.videoId)
            // For a package already in the object, this puts back the same array that was just
            // appended to.
            json.add(packageId, array)
        }
        return json
    }
}
