/*
 * Groups the view interfaces for the photo studio. EntranceView receives entrance data, styles,
 * errors and a dialog request as callbacks, while StyleListView drives loading, error-code and
 * empty states and exposes the current selection.
 */
package com.tellavo.zao.photostudio.contract

import android.content.Context
import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.photostudio.bean.PhotoStyle

class PhotoStudioContract {

    interface EntranceView : MvpCallback {
        fun showEntrance(entrance: PhotoStudioEntrance)
        fun showStyles(styles: List<PhotoStyle>?)
        fun showError(errorMsg: String?, error: Throwable?)
        fun showAddFeatureDialog()
    }

    interface StyleListView : LifecycleMvpView {
        fun showLoading()
        fun showErrorCode(code: Int)
        fun showEmpty()
        fun getSelectedStyle(): PhotoStyle?
        fun openPreview(context: Context)
    }
}
