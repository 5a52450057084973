/*
 * Bottom sheet fragment whose dialog comes from createDialog, which subclasses may override; by
 * default it builds a ZaoBottomSheetDialog with the fragment's context and theme.
 */
package com.tellavo.zao.ui.base.bottomsheet

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class ZaoBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 继承原生 BottomSheetDialog，返回自己的实现
        return createDialog()
    }

    open fun createDialog(): ZaoBottomSheetDialog {
        return ZaoBottomSheetDialog(requireContext(), theme)
    }
}
