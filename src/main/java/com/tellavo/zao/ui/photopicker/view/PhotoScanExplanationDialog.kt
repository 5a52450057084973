/*
 * Centered dialog that shows the photo-scan explanation layout and closes from its dismiss button.
 */
package com.tellavo.zao.ui.photopicker.view

import android.view.Gravity
import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.ui.dialog.BaseDialogFragment
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ScreenUtil

class PhotoScanExplanationDialog : BaseDialogFragment() {
    override fun initView(view: View?) {
        // If the view is null or the layout has no btn_dismiss, no listener is set.
        view?.findViewById<View>(R.id.btn_dismiss)?.setOnClickListener(object: DebouncedClickListener(){
            override fun onDebouncedClick(view: View) {
                dismiss()
            }
        })
    }

    override fun getGravity(): Int = Gravity.CENTER

    /**
     * The width is 85% of the screen width, so a width of 1080 gives 918.
     */
    override fun getDialogWidth(): Int = (ScreenUtil.getScreenWidth() * 0.85F).toInt()

    override fun getLayoutId(): Int = R.layout.dialog_photo_scan_explanation

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
