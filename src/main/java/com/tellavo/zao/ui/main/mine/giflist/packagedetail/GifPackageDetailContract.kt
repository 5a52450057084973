/*
 * Pairs a refresh and load-more presenter with a view that shows paged gifs and also receives the
 * outcome of a delete request.
 */
package com.tellavo.zao.ui.main.mine.giflist.packagedetail

import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.ui.common.RefreshContract

interface GifPackageDetailContract {
    interface Presenter : RefreshContract.RefreshPresenter

    interface View : RefreshContract.RefreshView<Gif> {
        fun onDeleteResult(success: Boolean)
    }
}
