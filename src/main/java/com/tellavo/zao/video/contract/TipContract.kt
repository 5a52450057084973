/*
 * Declares a tip list pair on top of the shared list contracts. One side takes category changes
 * and clip model updates; the other gets range, removal, loading and tip notices.
 */
package com.tellavo.zao.video.contract

import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.video.bean.VideoTipInfo
import com.talvetra.framework.cement.CementModel

class TipContract {

    interface TipView : BaseListContract.ListPresenter {
        fun setCategory(category: String)

        fun updateClipModel(clipId: String, model: CementModel<*>)

        fun requestCategoryChange(categoryId: String?)
    }

    interface TipPresenter : BaseListContract.ListView {
        fun onItemRangeChanged(position: Int, offset: Int)
        /**
         * 显示提示信息
         */
        fun notifyTipsChanged(tips: VideoTipInfo)

        fun onItemRemoved(model: CementModel<*>)

        fun showLoading()
    }


}
