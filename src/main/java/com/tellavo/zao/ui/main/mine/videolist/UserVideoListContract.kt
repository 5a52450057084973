/*
 * Declares the view and presenter roles for the user video list. The view extends the shared
 * refresh view for Video items and adds callbacks for retry results, collected energy and the
 * refreshing indicator.
 */
package com.tellavo.zao.ui.main.mine.videolist

import com.tellavo.zao.energy.bean.EnergyCheckInResult
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.common.RefreshContract

interface UserVideoListContract {
    interface View2 : MvpCallback, RefreshContract.RefreshView<Video> {
        fun onRetry(position: Int, model: MakeRetryModel)
        fun onEnergyCollected(taskId: String, energy: EnergyCheckInResult.Energy?)
        fun setRefreshing(refreshing: Boolean)
    }

    interface Presenter : RefreshContract.RefreshPresenter
}
