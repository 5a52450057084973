/*
 * Loads and updates privacy settings through a SettingApi service built by ApiClient, and reports
 * each result to the view passed in at construction. loadSettings and saveFriendStatus go through
 * subscribeTo with a BaseSubscriber that is also given the view. loadDeleteAccountUrl subscribes
 * directly instead: the request runs on the io scheduler and its result is delivered on the
 * Android main thread.
 */
package com.tellavo.zao.setting.presenter

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.setting.api.SettingApi
import com.tellavo.zao.setting.bean.UserSettings
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PrivacySettingPresenter(view: PrivacySettingContract.View2) : BasePresenter(),
    PrivacySettingContract.Presenter {

    private var view: PrivacySettingContract.View2? = view

    fun loadSettings() {
        val flowable = ApiClient.createService(SettingApi::class.java).getUserSettings()

        subscribeTo(flowable,
            object : BaseSubscriber<ApiResult<UserSettings>>(view, true) {
                override fun onSuccess(result: ApiResult<UserSettings>) {
                    // The label selects the presenter's own view field rather than any member
                    // named view inside the subscriber.
                    this@PrivacySettingPresenter.view?.showSettings(result.data)
                }

            })
    }

    fun saveFriendStatus(status: Int) {
        subscribeTo(
            ApiClient.createService(SettingApi::class.java).updateRecommendFriend(status),
            object : BaseSubscriber<ApiResult<JsonElement>>(view, true) {
                override fun onSuccess(result: ApiResult<JsonElement>) {
                    // Passes back the status that was sent, not a value read from the response, so
                    // the view shows what was requested once the call succeeds.
                    this@PrivacySettingPresenter.view?.showFriendStatus(status)
                }
            })
    }

    fun loadDeleteAccountUrl() {
        // Requests config key "106". The handler below expects an object under "106" that holds a
        // string "delete_account".
        ApiClient.createService(SettingApi::class.java).getAppConfig("106")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiResultCallback<JsonElement>() {
                    // Failures are ignored, so the view gets no callback and nothing opens.
                    override fun onFailure(errCode: Int, errMsg: String?, throwable: Throwable?) {
                    }

                    override fun onSuccess(result: JsonElement) {
                        // If the result is not a JSON object or has no "106" entry, nothing
                        // happens.
                        if (result is JsonObject) {
                            if (result.has("106")) {
                                val jsonUrl = result.get("106")
                                val jsonObj = jsonUrl.asJsonObject
                                val deleteObj = jsonObj.get("delete_account")
                                val remindStr = deleteObj.asString
                                view?.openUrl2(remindStr)
                            }
                        }
                    }
                })
    }
}
