/*
 * Shows a centred dialog with a title, optional content, cancel and confirm buttons, and an
 * optional "don't show again" row, all set from the arguments that newInstance puts in a Bundle.
 * onViewCreated reads those arguments into the views and then sets the click handlers. The row and
 * its label both flip the same checkbox. Each button closes the dialog before it calls the
 * listener, and onConfirm gets the checkbox state. The listener is a plain field, not an argument,
 * so the caller must set it, and a recreated dialog has it null until it is set again.
 */
package com.tellavo.zao.ui.dialog.center

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.tellavo.zao.R
import com.tellavo.zao.ui.dialog.BaseDialogFragment
import com.tellavo.zao.util.DebouncedClickListener

class TipDialogV2 : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_tip_v2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, for example when the dialog is built without newInstance, every view
        // keeps its layout text and the row keeps its layout visibility.
        arguments?.run {
            getString(ARG_TITLE_TEXT)?.let { sTitle ->
                requireView().findViewById<TextView>(R.id.tv_title).text = sTitle
            }
            // A null content hides the content view and an empty string still shows it, so
            // newInstance(title, null, ...) gives a dialog with only a title.
            getString(ARG_CONTENT_TEXT)?.let { sContent ->
                requireView().findViewById<TextView>(R.id.tv_content).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_content).text = sContent
            } ?: kotlin.run {
                requireView().findViewById<TextView>(R.id.tv_content).isVisible = false
            }
            getString(ARG_CANCEL_TEXT)?.let { sBtn ->
                requireView().findViewById<TextView>(R.id.tv_cancel).text = sBtn
            }
            getString(ARG_SURE_TEXT)?.let { sBtn ->
                requireView().findViewById<TextView>(R.id.tv_sure).text = sBtn
            }
            // The row shows only when allowOnce was true, and a missing key counts as false.
            requireView().findViewById<LinearLayout>(R.id.vgNoMorePop).isVisible =
                getBoolean(ARG_ALLOW_ONCE, false)
        }
        arguments?.run {
            getString(ARG_TITLE_TEXT)?.let { sTitle ->
                requireView().findViewById<TextView>(R.id.tv_title).text = sTitle
            }
        }
        //点击不再弹窗
        requireView().findViewById<LinearLayout>(R.id.vgNoMorePop)
            .setOnClickListener(object : DebouncedClickListener(200) {
                // Each debounced tap inverts the current checkbox state, so two taps return it to
                // where it started.
                override fun onDebouncedClick(view: View) {
                    requireView().findViewById<CheckBox>(R.id.cbNotPopAnyMore).isChecked =
                        !requireView().findViewById<CheckBox>(R.id.cbNotPopAnyMore).isChecked
                }
            })
        // The label toggles the same checkbox, so tapping the text acts like tapping the row.
        requireView().findViewById<TextView>(R.id.tvNotPopAnyMore)
            .setOnClickListener(object : DebouncedClickListener(200) {
                override fun onDebouncedClick(view: View) {
                    requireView().findViewById<CheckBox>(R.id.cbNotPopAnyMore).isChecked =
                        !requireView().findViewById<CheckBox>(R.id.cbNotPopAnyMore).isChecked
                }
            })
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The dialog closes before the callback runs, so the listener can show other UI
            // without this dialog in front.
            dismissDialog()
            listener?.onCancel()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismissDialog()
            // This passes the checkbox state as it is now, which is its layout default if the user
            // never toggled it.
            listener?.onConfirm(requireView().findViewById<CheckBox>(R.id.cbNotPopAnyMore).isChecked)
        }
    }

    /**
     * All view setup happens in onViewCreated, so nothing is bound here.
     */
    override fun onBindView(view: View) {
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    var listener: TipDialogCallback? = null

    interface TipDialogCallback {
        fun onCancel()
        /**
         * allowOnce receives the state of the "don't show again" checkbox at the moment of
         * confirming.
         */
        fun onConfirm(allowOnce: Boolean)
    }


    companion object Factory {

        private const val ARG_TITLE_TEXT = "title_text"
        private const val ARG_CONTENT_TEXT = "content_text"
        private const val ARG_CANCEL_TEXT = "arg_cancel_text"
        private const val ARG_SURE_TEXT = "sure_text"
        private const val ARG_ALLOW_ONCE = "arg_allow_once"

        /**
         * A null title or button text keeps the layout's text, and a null content hides the
         * content view.
         */
        fun newInstance(
            sTitle: String?,
            sContent: String?,
            cancelText: String?,
            sureText: String?,
            allowOnce: Boolean
        ): TipDialogV2 {
            val bundle = Bundle().apply {
                putString(ARG_TITLE_TEXT, sTitle)
                putString(ARG_CONTENT_TEXT, sContent)
                putString(ARG_CANCEL_TEXT, cancelText)
                putString(ARG_SURE_TEXT, sureText)
                putBoolean(ARG_ALLOW_ONCE, allowOnce)
            }
            return TipDialogV2().apply {
                arguments = bundle
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
