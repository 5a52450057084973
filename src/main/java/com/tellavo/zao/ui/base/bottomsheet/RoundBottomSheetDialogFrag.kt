/*
 * Base for rounded bottom sheet dialogs. setupDialog inflates the subclass layout into rootView
 * and takes the BottomSheetBehavior from the design_bottom_sheet container. It then applies the
 * hideable, transparency and peek height settings and calls initViews, onViewCreatedExtra,
 * onDialogSetup and onDialogReady in that order. onActivityCreated attaches the fragment view to
 * the dialog itself and registers the fragment as dismiss listener. Showing is skipped once the
 * manager's state is saved or it is destroyed, and every dismiss path uses
 * dismissAllowingStateLoss.
 */
package com.tellavo.zao.ui.base.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.tellavo.zao.R
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class RoundBottomSheetDialogFrag : ZaoBottomSheetDialogFragment(), DialogInterface.OnDismissListener {
    private val TAG = "RoundBottomSheetDialogFrag"
    protected lateinit var rootView: View
    /**
     * Subclasses override either this or getLayoutResId2, and setupDialog inflates whatever this
     * returns.
     */
    open fun getLayoutResId(): Int = getLayoutResId2()

    open fun getLayoutResId2(): Int = 0
    protected lateinit var behavior: BottomSheetBehavior<View>
    /**
     * The dialog built by createDialog receives this theme, so overriding getDefaultThemeResId
     * changes both the dialog and the style passed in setupDialog.
     */
    override fun getTheme(): Int {
        return getDefaultThemeResId()
    }

    open fun getDefaultThemeResId(): Int {
        return R.style.BottomSheetDialogTheme
    }

    open fun isTransparentBackground(): Boolean {
        return false
    }
    /**
     * The default peek height is the full screen height; returning 0 or less keeps the behavior's
     * own peek height, since setupDialog applies only positive values.
     */
    open fun getPeekHeight(): Int {
        return ViewUtils.getScreenHeight()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Clearing showsDialog before super.onActivityCreated stops the base class from attaching
        // the view itself; the lines below do it instead, after rejecting a view that already has
        // a parent.
        if (showsDialog) {
            showsDialog = false
        }
        super.onActivityCreated(savedInstanceState)
        val viewTmp = view
        if (viewTmp != null) {
            if (viewTmp.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            dialog?.setContentView(viewTmp)
        }
        activity?.let {
            dialog?.setOwnerActivity(it)
            dialog?.setOnDismissListener(this)
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, getDefaultThemeResId())
        // rootView is set only here, so findView and findViewWithClick throw if they are called
        // before setupDialog runs.
        rootView = View.inflate(context, getLayoutResId(), null)
        dialog.setContentView(rootView)
        val bottomView = dialog.findViewById<View>(R.id.design_bottom_sheet)
        behavior = BottomSheetBehavior.from(bottomView)
        behavior.isHideable = isHideable()
        dialog.setOnCancelListener { onCancelDialog() }
        if (isTransparentBackground()) {
            bottomView.setBackgroundColor(Color.TRANSPARENT)
        }
        if (getPeekHeight() > 0) {
            behavior.peekHeight = getPeekHeight()
        }
        initViews()
        onViewCreatedExtra()
        onDialogSetup(dialog)
        onDialogReady()
    }

    open fun onViewCreatedExtra() {
    }

    open fun onDialogSetup(dialog: Dialog) {

    }

    open fun isHideable(): Boolean {
        return true
    }

    open fun onCancelDialog() {

    }

    protected abstract fun initViews()
    open fun onDialogReady() {}

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findView(id: Int): T = findViewWithClick<T>(id, null)

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findViewWithClick(id: Int, listener: View.OnClickListener?): T {
        val view = rootView.findViewById<T>(id)
        if (listener != null) {
            view.setOnClickListener(listener)
        }
        return view
    }

    /**
     * Every dismiss path, including dismissDialog and dismissSheet, goes through
     * dismissAllowingStateLoss, so dismissing after state is saved does not throw.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    fun dismissDialog() {
        dismiss()
    }

    fun dismissSheet() {
        dismiss()
    }

    /**
     * Nothing is shown once the manager's state is saved or it is destroyed. onDialogShown runs only after the
     * show goes through.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved || manager.isDestroyed) return
        super.show(manager, tag)
        onDialogShown()
    }

    /**
     * Unlike show, this commits with commitAllowingStateLoss and swallows IllegalStateException;
     * onDialogShown runs only when the add and commit did not throw.
     */
    fun showSafely(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved || manager.isDestroyed) return
        try {
            val transaction: FragmentTransaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
            onDialogShown()
        } catch (e: IllegalStateException) {

        }
    }

    protected open fun onDialogShown() {}

    override fun onDismiss(dialog: DialogInterface) {
        ZaoLog.logErrorTag(TAG, "---->>onCancel:$dialog")
        super.onDismiss(dialog)
    }

}
