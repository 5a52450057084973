/*
 * Defines the add-friend screen's view: it merges the subscription-result, recommendation and
 * share-dialog views and adds showItems for a ready-built list of rows.
 */
package com.tellavo.zao.ui.friend.add

import com.tellavo.zao.subscribe.contract.SubscribeContract.SubscribeResultView
import com.tellavo.zao.ui.friend.recommend.RecommendContract
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.talvetra.framework.cement.CementModel

interface AddFriendContract {

    interface View : SubscribeResultView, RecommendContract.View,
        ShareDialogContract.ShareDialogView {
        fun showItems(items: List<CementModel<*>>)
    }
}
