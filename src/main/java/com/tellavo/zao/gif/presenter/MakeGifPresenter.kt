/*
 * Loads the clip report list for the GIF maker and caches it in the presenter. A non-empty cache
 * is shown at once. Otherwise the "clip" report config is requested, stored on success and shown
 * only if it is not empty.
 */
package com.tellavo.zao.gif.presenter

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.gif.contract.MakeGifContract.MakeGifPresenterContract
import com.tellavo.zao.gif.contract.MakeGifContract.MakeGifViewContract
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber

class MakeGifPresenter(private var gifView: MakeGifViewContract)
    : BasePresenter(), MakeGifPresenterContract {

    private var clipReports: ArrayList<ReportModel>? = null

    override fun loadClips() {
        // A null or empty cache falls through to a new request.
        clipReports?.let {
            if (it.isNotEmpty()) {
                gifView.showClips(it)
                return
            }
        }

        val api = ApiClient.createService(TaskApi::class.java)
        subscribeTo(api.getReportConfig("clip"),
                object : BaseSubscriber<ApiResult<ArrayList<ReportModel>>>(gifView, true) {
                    override fun onSuccess(result: ApiResult<ArrayList<ReportModel>>?) {
                        // The cache is replaced even by null or empty data, so the next call
                        // fetches again.
                        clipReports = result!!.data
                        clipReports?.run {
                            if (this.isNotEmpty()) {
                                gifView.showClips(this)
                            }
                        }
                    }
                })
    }
}
