/*
 * Declares list contracts. The view adds a deletion callback by item position and a punishment
 * notice that may be null; the other interface adds no members of its own.
 */
package com.tellavo.zao.video.contract

import com.tellavo.zao.api.PagedResultWithPunishment
import com.tellavo.zao.ui.common.BaseListContract

interface SelectionContract{

    interface MakeClassifyView : BaseListContract.ListView {

        /**
         * 删除成功
         */
        fun onDeleteSuccess(position: Int)

        /**
         * 显示警告
         */
        fun updatePunishmentInfo(punishment: PagedResultWithPunishment.Punishment?)
    }

    interface SelectionView : BaseListContract.ListPresenter {

    }
}
