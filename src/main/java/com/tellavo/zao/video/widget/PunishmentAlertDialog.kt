/*
 * Bottom-sheet dialog with a title, a description and one button. The companion show() puts the
 * texts into the arguments bundle, sets the listener on the new instance and shows it with
 * showSafely. The listener is held only as a field, not in the arguments. onDialogReady reads the
 * texts back and replaces the layout's own text only where a value is non-empty. Tapping the
 * button dismisses the dialog and then calls onConfirm.
 */
package com.tellavo.zao.video.widget

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

class PunishmentAlertDialog : RoundBottomSheetDialogFrag() {
    companion object {
        fun show(
            fragmentManager: FragmentManager,
            title: String?,
            desc: String,
            buttonText: String?,
            listener: OnButtonClickListener?
        ) {
            PunishmentAlertDialog().also {
                it.listener = listener
            }.apply {
                val args = Bundle()
                // A null title or button text is left out of the bundle, so it reads back as null
                // and the layout's text stays.
                if (title != null) {
                    args.putString(KEY_TITLE, title)
                }
                // The description is stored under KEY_WEB_URL and is what tvDesc shows.
                args.putString(KEY_WEB_URL, desc)
                if (buttonText != null) {
                    args.putString(KEY_BTN_TXT, buttonText)
                }
                arguments = args
            }.showSafely(fragmentManager, "showPunishmentDialog")
        }

        private const val KEY_TITLE = "title"
        private const val KEY_WEB_URL = "key_web_url"
        private const val KEY_BTN_TXT = "key_btn_txt"
    }

    interface OnButtonClickListener {
        fun onConfirm()
    }

    private var title: String? = null
    private var webUrl: String? = null
    private var buttonText: String? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var btnTv: TextView

    private var listener: OnButtonClickListener? = null

    override fun getLayoutResId(): Int = R.layout.dialog_punishment

    /**
     * The three views are lateinit, so reading them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews() {
        tvTitle = findView(R.id.tv_title) as TextView
        tvDesc = findView(R.id.tv_desc) as TextView
        btnTv = findView(R.id.btn_tv) as TextView
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()
        btnTv.setOnClickListener {
            // The dialog is dismissed before the listener runs, so the callback sees it already
            // going away.
            dismissDialog()
            listener?.onConfirm()
        }
    }

    override fun onDialogReady() {
        super.onDialogReady()
        title = arguments!!.getString(KEY_TITLE)
        webUrl = arguments!!.getString(KEY_WEB_URL)
        buttonText = arguments!!.getString(KEY_BTN_TXT)
        // TextUtils.isEmpty treats both null and "" as empty, so an empty string also keeps the
        // default text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        if (!TextUtils.isEmpty(webUrl)) {
            tvDesc.text = webUrl
        }
        if (!TextUtils.isEmpty(buttonText)) {
            btnTv.text = buttonText
        }
    }
}
