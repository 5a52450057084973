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
         * The first page replaces the results, later pages append; allCount is the server's total.
         */
        fun showSearchResult(list: List<CementModel<*>>, firstPage: Boolean, hasMore: Boolean, allCount: Int)
    }
}
