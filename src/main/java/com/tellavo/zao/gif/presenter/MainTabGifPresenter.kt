/*
 * Loads GIF packages page by page for the main tab and fetches an optional photo studio entrance.
 * refresh and loadMore both call loadPackages, which asks for 20 items at the offset held in page.
 * A refresh resets the offset to 0 first, and each success advances it by the result's count. A
 * failure reaches the view with the same refresh flag, and a failed entrance fetch passes null to
 * the view.
 */
package com.tellavo.zao.gif.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.ShareApi
import com.tellavo.zao.common.presenter.SearchConfigPresenter
import com.tellavo.zao.gif.contract.MainTabContract.MainTabViewContract
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.photostudio.api.PhotoStudioApi
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.ui.common.RefreshContract

class MainTabGifPresenter(gifView: MainTabViewContract<GifPackage>, lifecycle: Lifecycle)
    : SearchConfigPresenter<MainTabViewContract<GifPackage>>(gifView, lifecycle), RefreshContract.RefreshPresenter {

    /**
     * Holds the request offset rather than a page number: two successes with count 20 move it from
     * 0 to 40.
     */
    private var page: Int = 0

    override fun refresh() {
        loadPackages(true)
    }

    override fun loadMore() {
        loadPackages(false)
    }

    private fun loadPackages(isRefresh: Boolean) {
        if (isRefresh) {
            // Without this reset, a refresh would request from the offset that the last loadMore
            // reached.
            page = 0
        }

        subscribeLegacy(ApiClient.createService(ShareApi::class.java).getPackageList(20, page),
                object : ApiResultCallback<PagedResult<GifPackage>>(){
                    override fun onSuccess(result: PagedResult<GifPackage>) {
                        // The offset advances before the view is updated, so a loadMore triggered
                        // from showData already uses the new offset.
                        page += result.count
                        viewReference.get()?.showData(result.lists!!, isRefresh, result.hasMore(), true)
                    }

                    override fun onFailure(code: Int, message: String?, err: Throwable?) {
                        viewReference.get()?.showError(isRefresh, err)
                    }

                })
    }

    fun loadPhotoStudioEntrance() {
        val api = ApiClient.createService(PhotoStudioApi::class.java)
        // The subscriber is built with the view as it is at call time, which can be null once the
        // view reference has been cleared.
        ApiClient.subscribe(api.entrance, object : BaseSubscriber<ApiResult<PhotoStudioEntrance>?>(viewReference.get()) {
            override fun onSuccess(result: ApiResult<PhotoStudioEntrance>?) {
                viewReference.get()?.showPhotoStudioEntrance(result?.data)
            }

            override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
                // The base failure handling runs first, and then the view receives null, just as
                // it does for a missing entrance.
                super.onFailure(code, message, dialogInfo)
                viewReference.get()?.showPhotoStudioEntrance(null)
            }
        })
    }
}
