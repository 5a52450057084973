/*
 * Base for share bottom-sheet panels: when the panel is dismissed, the superclass handles the
 * dismissal first, and then any RxJava observer held in this class is released.
 */
package com.tellavo.zao.ui.share

import android.content.DialogInterface
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import io.reactivex.observers.DisposableObserver

/**
 * dispose() is called on dismiss only while isDisposed() returns false.
 */
abstract class BaseSharePanel : RoundBottomSheetDialogFrag() {

    private var disposable: DisposableObserver<Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        disposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }
}
