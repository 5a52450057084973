package com.tellavo.zao.video.contract

import com.tellavo.zao.api.PagedResultWithPunishment
import com.tellavo.zao.ui.common.BaseListContract

interface SelectionContract{

    interface MakeClassifyView : BaseListContract.ListView {

        /**
         * 被选中了
         */
        fun onItemSelected(position: Int)

        /**
         * 显示警告
         */
        fun showPunishment(punishment: PagedResultWithPunishment.Punishment)
    }

    /**
     * This extends ListPresenter, while the view-side callbacks live in MakeClassifyView above.
     */
    interface SelectionView : BaseListContract.ListPresenter {

    }
}
