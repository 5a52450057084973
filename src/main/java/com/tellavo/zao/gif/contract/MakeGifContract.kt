/*
 * Pairs a presenter contract that loads clips with a view contract that receives the loaded clip
 * report list.
 */
package com.tellavo.zao.gif.contract

import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class MakeGifContract {

    interface MakeGifPresenterContract : LifecycleMvpView {
        fun loadClips()
    }

    interface MakeGifViewContract : MvpCallback {
        fun showClips(clipReports: ArrayList<ReportModel>)
    }

}
