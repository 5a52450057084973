/*
 * Loads a subscription's profile, its paged list of clips and themes, and the report options, and
 * also sends reports. Each result is passed to the view held in viewReference. loadThemes with
 * isRefresh true stores the id and resets the paging value, and loadMore then repeats loadThemes
 * for that stored id, so a refresh must come first. Every request goes through subscribeTo with a
 * BaseSubscriber whose onSuccess forwards data only while viewReference still returns a view.
 */
package com.tellavo.zao.subscribe.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.subscribe.api.SubscriptionApi
import com.tellavo.zao.subscribe.bean.Subscription
import com.tellavo.zao.subscribe.bean.SubscriptionReportConf
import com.tellavo.zao.subscribe.contract.SubscribeDetailContract.DetailResultView
import com.tellavo.zao.subscribe.contract.SubscribeDetailContract.DetailView
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.google.gson.JsonElement
import com.talvetra.framework.cement.CementModel

open class SubscribeDetailPresenter(view: DetailResultView, lifecycle: Lifecycle) :
  BaseVideoClipPresenter<DetailResultView>(lifecycle, view), DetailView {
  private var subscribeId = ""
  /**
   * Grows by each response's count rather than by one. For example, counts of 20 and then 15 make
   * the next request pass 35.
   */
  private var page = 0

  override fun loadMore() {
    loadThemes(subscribeId, false)
  }

  open fun loadSubscription(id: String) {
    subscribeTo(
      ApiClient.createService(SubscriptionApi::class.java).getSubscriptionProfile(id),
      object : BaseSubscriber<ApiResult<Subscription>>(
        viewReference.get(), false
      ) {
        override fun onSuccess(result: ApiResult<Subscription>) {
          viewReference.get()?.showSubscription(result.data)
        }
      })
  }

  open fun loadThemes(id: String, isRefresh: Boolean) {
    // Remember the id so loadMore() keeps paging the same list
    if (isRefresh) {
      // A refresh restarts paging from 0 for this id. A non-refresh call keeps the stored page and
      // stored id untouched.
      subscribeId = id
      page = 0
    }
    subscribeTo(ApiClient.createService(SubscriptionApi::class.java).getClipList(id, page, 20),
      object : BaseSubscriber<ApiResult<PagedResult<ClipTheme>>>(
        viewReference.get(), false
      ) {
        override fun onSuccess(result: ApiResult<PagedResult<ClipTheme>>) {
          handleResult(isRefresh, result.data)
          val pagedResult = result.data
          page += pagedResult.count
          val items: MutableList<CementModel<*>> = ArrayList()
          // A null or empty lists still reaches showThemes as an empty list, together with the
          // hasMore flag.
          if (pagedResult.lists != null && !pagedResult.lists!!.isEmpty()) {
            for (theme in pagedResult.lists!!) {
              // Theme entries become ThemeAdapter rows. Every other entry becomes a ClipItem after
              // its clip's subscribe field is set to 0 in place.
              if (theme.isTheme){
                items.add(ThemeAdapter(theme.theme))
              }else{
                val clip = theme.clip
                clip.subscribe = 0
                items.add(ClipItem(clip))
              }
            }
          }

          viewReference.get()?.showThemes(items, isRefresh, pagedResult.hasMore())
        }
      })
  }

  open fun loadReportConfs() {
    subscribeTo(
      ApiClient.createService(SubscriptionApi::class.java).reportConfigs,
      object : BaseSubscriber<ApiResult<List<SubscriptionReportConf>>>(
        viewReference.get(), true
      ) {
        override fun onSuccess(result: ApiResult<List<SubscriptionReportConf>>) {
          viewReference.get()?.showReportConfs(result.data)
        }
      })
  }

  open fun submitReport(id: String, type: Int, content: String) {
    subscribeTo(
      ApiClient.createService(SubscriptionApi::class.java).reportSubscription(id, type, content),
      object : BaseSubscriber<ApiResult<JsonElement>>(viewReference.get(), true) {
        override fun onSuccess(result: ApiResult<JsonElement>) {
          viewReference.get()?.onReportSuccess()
        }
      })
  }
}
