package com.tellavo.zao.video.contract

import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.subscribe.contract.SubscribeContract
import com.talvetra.framework.cement.CementModel

interface FeedContract {

    interface FeedView : SearchContract.PresenterContract{

    }


    /**
     * This extends the search ViewContract and also receives subscribe results.
     */
    interface FeedPresenter : SearchContract.ViewContract, SubscribeContract.SubscribeResultView {
        /**
         * videos may be null, and each batch carries its own hasMore, reset and position.
         */
        fun showFeed(videos: MutableList<CementModel<*>>?, hasMore: Boolean, reset: Boolean, position: Int)

        fun showLoading()
    }
}
