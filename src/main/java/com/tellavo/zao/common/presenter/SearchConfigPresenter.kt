/*
 * Loads the search configuration for a search screen and hands it to the view. loadConfig builds
 * the SearchApi service, subscribes to its searchConfig call through subscribeTo, and on success
 * passes the payload to the view's onConfigLoaded. Failures are ignored.
 */
package com.tellavo.zao.common.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.SearchApi
import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter

abstract class SearchConfigPresenter<T: SearchContract.ViewContract>(view: T, lifecycle: Lifecycle) : BaseVideoClipPresenter<T>(lifecycle, view), SearchContract.PresenterContract {

    override fun loadConfig() {
        val weakReference = viewReference
        subscribeTo(
            ApiClient.createService(SearchApi::class.java).searchConfig,
            object :
                BaseSubscriber<ApiResult<SearchConfig>>(weakReference?.get()) {
                override fun onSuccess(result: ApiResult<SearchConfig>) {
                    // Reads the weak reference again at delivery time, so a view released in the
                    // meantime receives nothing.
                    val view = viewReference?.get()
                    view?.onConfigLoaded(result.data)
                }

                override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
                }
            })
    }
}
