/*
 * View contracts for a subscription detail screen. The result view extends the subscribe result
 * view and also receives the profile, pages of list rows with refresh and has-more flags, the
 * report options and report success.
 */
package com.tellavo.zao.subscribe.contract

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.subscribe.bean.Subscription
import com.tellavo.zao.subscribe.bean.SubscriptionReportConf
import com.talvetra.framework.cement.CementModel

class SubscribeDetailContract {
    interface DetailView : LifecycleMvpView {

    }

    interface DetailResultView : SubscribeContract.SubscribeResultView {
        fun showSubscription(subscription: Subscription)

        fun showThemes(items: List<CementModel<*>>, isRefresh: Boolean, hasMore: Boolean)

        fun showReportConfs(confs: List<SubscriptionReportConf>)

        fun onReportSuccess()
    }
}
