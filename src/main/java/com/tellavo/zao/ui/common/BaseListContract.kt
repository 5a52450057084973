/*
 * Pairs the presenter and view interfaces for a paged list: the view asks the presenter to load or
 * page, and the presenter answers through showData or showError.
 */
package com.tellavo.zao.ui.common

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback
import com.talvetra.framework.cement.CementModel

class BaseListContract {
    interface ListPresenter : LifecycleMvpView {
        fun loadData(loadType: Int)
        fun loadMore()
    }

    interface ListView : MvpCallback {
        fun showData(
            newList: List<CementModel<*>>,
            isRefresh: Boolean,
            hasMore: Boolean,
            stopRefresh: Boolean
        )

        fun showError(isRefresh: Boolean, error: Throwable?)

        fun getEmptyText(): String

    }
}
