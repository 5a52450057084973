package com.tellavo.zao.video.contract

import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.video.bean.VideoTipInfo
import com.talvetra.framework.cement.CementModel

class TipContract {

    /**
     * The roles are crossed: TipView is a ListPresenter and TipPresenter is a ListView.
     */
    interface TipView : BaseListContract.ListPresenter

    interface TipPresenter : BaseListContract.ListView {
        fun onRangeChanged(start: Int, end: Int)
        /**
         * 显示提示信息
         */
        fun showTipInfo(tipInfo: VideoTipInfo)

        fun showModel(model: CementModel<*>)

    }


}
