package com.tellavo.zao.ui.share

import android.content.DialogInterface
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import d.a.f.a_2

/**
 * D() is called on dismiss only while c() returns false.
 */
abstract class BaseSharePanel : RoundBottomSheetDialogFrag() {

    private var disposable: a_2<Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        disposable?.let {
            if (!it.c()) it.D()
        }
    }
}
