package com.tellavo.zao.photostudio.contract

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class StyleDetailContract {

    /**
     * Adds nothing beyond LifecycleMvpView.
     */
    interface DetailView : LifecycleMvpView
    /**
     * Every operation is keyed by the style id.
     */
    interface DetailPresenter : MvpCallback {
        fun showCover(coverUrl: String?)

        fun showEnergyMsg(energyMsg: String?)

        fun showImage(imageUrl: String, width: Int, height: Int)

        fun onImageSaved(label: String)

        // 制作失败 (msg is null when the server gave no data)
        fun saveStyle(msg: String?, name: String?)

        // 重试失败 (msg is null when the server gave no data)
        fun renameStyle(msg: String?, name: String?)
    }
}
