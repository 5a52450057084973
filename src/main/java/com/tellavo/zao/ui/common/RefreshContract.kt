/*
 * Defines a paged list contract: the view asks the presenter to refresh or load more, and the
 * presenter replies with showData or showError.
 */
package com.tellavo.zao.ui.common

import com.tellavo.zao.mvp.LifecycleMvpView

class RefreshContract {
    interface RefreshPresenter : LifecycleMvpView {
        fun refresh()
        fun loadMore()
    }

    interface RefreshView<D> {
        fun showData(
            newList: List<D>,
            isRefresh: Boolean,
            hasMore: Boolean,
            stopRefresh: Boolean
        )

        fun showError(isRefresh: Boolean, error: Throwable?)
    }
}
