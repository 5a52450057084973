/*
 * Declares the contract between the material clip screen's presenter and its view, both extending
 * MvpCallback. The presenter refreshes, pages, deletes selected clips and leaves edit mode. The
 * view shows clips, loading, toasts and errors. Two callback interfaces report clip selection and
 * clip actions.
 */
package com.tellavo.zao.material

import com.tellavo.zao.mvp.MvpCallback
import com.talvetra.framework.cement.CementModel

interface MaterialContract {
    interface MaterialPresenter : MvpCallback {
        fun refreshClips()

        fun loadMoreClips()

        fun deleteSelectedClips()

        fun exitEditMode()
    }

    interface MaterialView : MvpCallback {

        fun showClips(list: List<CementModel<*>>, hasMore: Boolean, total: Int, refresh: Boolean, addMaterialUrl: String?)

        fun showLoading()

        fun showToast(msg: String)

        fun showError(code: Int, msg: String?)
    }

    interface ClipSelectionCallback {
        fun onSelect(clipId: String)

        fun onDeselect(clipId: String)
    }

    interface ClipActionCallback {
        fun onClipClick(clipId: String)

        fun onPositionChanged(position: Int)

        fun onClear()

        fun onRetry()
    }
}
