/*
 * Runs two feature API checks and passes their outcomes to the optional selection view and
 * callback given at construction. Each method builds a FeatureApi service through ApiClient and
 * subscribes with a BaseSubscriber tied to the view. Each acts only in onSuccess. Both constructor
 * arguments default to null, so every call on them is null-safe.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import android.text.TextUtils
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.FeatureApi
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.choosemedia.model.CheckModel

class FeaturePresenter(
        val view: MediaSelectionContract.SelectionView? = null,
        val listener: MediaSelectionContract.SelectionCallback? = null
) : MediaSelectionContract.Listener {

    override fun loadFeatureMedia(featureId: String, source: String) {
        ApiClient.subscribe(
                ApiClient.createService(FeatureApi::class.java).checkDelete(featureId, source),
                object : BaseSubscriber<ApiResult<CheckModel>>(view, true) {
                    override fun onSuccess(result: ApiResult<CheckModel>?) {
                        val `object` = result?.data
                        // TextUtils.isEmpty treats null and an empty string alike, so the callback
                        // fires only when the response carries non-empty text.
                        if (`object` == null || TextUtils.isEmpty(`object`!!.text)) {
                            return
                        }
                        listener?.onFaceSelected(`object`!!.text!!)
                    }
                })
    }

    override fun loadByType(queryType: String) {
        ApiClient.subscribe(
                ApiClient.createService(FeatureApi::class.java).checkVerifyType(queryType),
                object : BaseSubscriber<ApiResult<Any>>(view, true) {
                    override fun onSuccess(apiResult: ApiResult<Any>?) {
                        // The response body is never read; any success reports queryType back
                        // through showError.
                        this@FeaturePresenter.view?.showError(queryType)
                    }
                })
    }
}
