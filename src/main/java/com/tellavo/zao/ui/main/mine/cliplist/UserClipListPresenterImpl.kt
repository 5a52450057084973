/*
 * Loads the user's uploaded videos for a ClipListView in pages of 20. A refresh resets the offset
 * and fetches from the start. The presenter passes each page or error back to the view along with
 * the refresh flag.
 */
package com.tellavo.zao.ui.main.mine.cliplist

import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.UploadApi
import com.tellavo.zao.models.upload.UploadVideoModel
import com.tellavo.zao.mvp.BasePresenter

class UserClipListPresenterImpl(view: ClipListContract.ClipListView?) : BasePresenter(), ClipListContract.ClipListPresenter {
    /**
     * Counts the items received so far. After a full first page the next request would start at
     * 20, and refresh sets it back to 0 before fetching.
     */
    private var offset: Int = 0
    private var view: ClipListContract.ClipListView? = view
    override fun refresh() {
        loadClips(true)
    }

    override fun loadMore() {

    }

    private fun loadClips(refresh: Boolean) {
        if (refresh) offset = 0
        subscribeLegacy(ApiClient.createService(UploadApi::class.java).getUploadVideoList(20, offset),
                object : ApiResultCallback<PagedResult<UploadVideoModel>>() {
                    override fun onSuccess(result: PagedResult<UploadVideoModel>) {
                        offset += result.lists!!.size
                        // The view is nullable, so a result that arrives when there is no view is
                        // dropped. The refresh flag and hasMore are passed through unchanged.
                        view?.showData(result.lists!!, refresh, result.hasMore(), true)
                    }

                    override fun onFailure(code: Int, msg: String?, error: Throwable?) {
                        view?.showError(refresh, error)
                    }
                })
    }
}
