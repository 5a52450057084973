/*
 * Searches friends by name and turns the response into a mixed list of rows for the view. It also
 * inherits recommendation loading, adding and ignoring from BaseRecommendPresenter. The search
 * result is split into a subscription section and a user section, and each is added only when it
 * is non-empty. Sharing is passed through unchanged to a SharePresenter built on the same view.
 */
package com.tellavo.zao.ui.friend.add

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.account.User
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.subscribe.adapter.LineItem
import com.tellavo.zao.subscribe.adapter.SubscriptionItem
import com.tellavo.zao.subscribe.adapter.TitleItem
import com.tellavo.zao.subscribe.bean.SubscriptionList
import com.tellavo.zao.ui.friend.recommend.BaseRecommendPresenter
import com.tellavo.zao.ui.friend.recommend.RecommendUserItem
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.toast.Toaster
import com.talvetra.framework.cement.CementModel

class AddFriendPresenterImpl(private val view: AddFriendContract.View) :
    BaseRecommendPresenter(view) {

    /**
     * Built with this screen's view, so share callbacks land on the same screen.
     */
    private val sharePresenter = SharePresenter(view)

    fun search(name: String) {
        subscribeTo(
            ApiClient.createService(SocialApi::class.java).searchFriends(name),
            object : BaseSubscriber<ApiResult<SubscriptionList<User>>>(view) {
                override fun onSuccess(result: ApiResult<SubscriptionList<User>>) {
                    val data = result.data
                    val items: MutableList<CementModel<*>> = ArrayList()

                    // Subscription rows come first: a title, one row per subscription, then a
                    // divider line. A null or empty list adds nothing.
                    data.subscriptions?.let {
                        if (it.isNotEmpty()) {
                            items.add(TitleItem("订阅号"))
                            it.forEach { subscribe ->
                                items.add(SubscriptionItem(subscribe))
                            }
                            items.add(LineItem())
                        }
                    }

                    data.lists?.let {
                        if (it.isNotEmpty()) {
                            // The user title carries the count, so three users give "用户 · 3".
                            items.add(TitleItem("用户 · ${it.size}"))
                            it.forEach { user ->
                                items.add(RecommendUserItem(user))
                            }
                        }
                    }

                    // When neither section is present, the server's empty text is toasted and
                    // showItems is not called, so the previous list stays on screen.
                    if (items.isEmpty()) {
                        Toaster.show(data.emptyText)
                    }

                    if (items.isNotEmpty()) {
                        this@AddFriendPresenterImpl.view.showItems(items)
                    }

                }
            })
    }

    fun share(
        id: String, source: String, shareWayType: String, watermark: Boolean, extra: String?
    ) {
        sharePresenter.share(id, source, shareWayType, watermark, extra)
    }
}
