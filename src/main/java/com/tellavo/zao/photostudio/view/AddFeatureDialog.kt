package com.tellavo.zao.photostudio.view

import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

/**
 * Bottom sheet with a single add action. The click only forwards to the listener given at
 * construction, or to the host activity for a sheet the system recreates; this class never
 * dismisses itself.
 */
class AddFeatureDialog() : RoundBottomSheetDialogFrag() {

    private var onEventListener: OnEventListener? = null

    constructor(onEventListener: OnEventListener) : this() {
        this.onEventListener = onEventListener
    }

    private lateinit var tvAdd: TextView

    override fun getLayoutResId(): Int = R.layout.dialog_add_feature

    override fun getDefaultThemeResId(): Int = 0

    override fun initViews() {
        tvAdd = findView(R.id.tv_add_feature) as TextView
    }

    override fun onViewCreatedExtra() {
        tvAdd.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                (onEventListener ?: activity as? OnEventListener)?.onAddFeature()
            }
        })
    }

    interface OnEventListener {
        fun onAddFeature()
    }
}
