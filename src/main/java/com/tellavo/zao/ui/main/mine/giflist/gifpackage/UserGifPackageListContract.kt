/*
 * Extends the refreshable list contract for gif package rows with a callback reporting whether a
 * delete request succeeded.
 */
package com.tellavo.zao.ui.main.mine.giflist.gifpackage

import com.tellavo.zao.models.UserGifPackageItem
import com.tellavo.zao.ui.common.RefreshContract

interface UserGifPackageListContract {

    interface UserGifPackageListView : RefreshContract.RefreshView<UserGifPackageItem> {
        fun onDeleteResult(success: Boolean)
    }

    interface UserGifPackageListPresenter : RefreshContract.RefreshPresenter {}
}
