/*
 * Follows or unfollows a channel by id. On success it shows a toast and reports the given list
 * position back to the result view, so the caller can update that row. The position plays no part
 * in the request and is only echoed back.
 */
package com.tellavo.zao.subscribe.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.subscribe.api.SubscriptionApi
import com.tellavo.zao.subscribe.contract.SubscribeContract.SubscribeResultView
import com.tellavo.zao.subscribe.contract.SubscribeContract.SubscribeView
import com.tellavo.zao.util.toast.Toaster
import com.google.gson.JsonElement

open class SubscribePresenter(lifecycle: Lifecycle, view: SubscribeResultView) :
  BasePresenter(lifecycle), SubscribeView {
  private var lifecycle: Lifecycle = lifecycle
  /**
   * Nullable copy of the view, read again when a response arrives; the safe call skips delivery if
   * it is null.
   */
  private var view: SubscribeResultView? = view

  open fun subscribe(position: Int, id: String) {
    subscribeTo(ApiClient.createService(SubscriptionApi::class.java).followChannel(id),
      object : BaseSubscriber<ApiResult<JsonElement>>(view, true) {
        override fun onSuccess(result: ApiResult<JsonElement>) {
          Toaster.show("\u8ba2\u9605\u6210\u529f")
          this@SubscribePresenter.view?.onSubscribed(position)
        }
      })
  }

  open fun unsubscribe(position: Int, id: String) {
    subscribeTo(ApiClient.createService(SubscriptionApi::class.java).leaveChannel(id),
      object : BaseSubscriber<ApiResult<JsonElement>>(view, true) {
        override fun onSuccess(result: ApiResult<JsonElement>) {
          Toaster.show("\u53d6\u6d88\u8ba2\u9605\u6210\u529f")
          this@SubscribePresenter.view?.onUnsubscribed(position)
        }
      })
  }

}
