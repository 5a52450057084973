/*
 * Hosts the video list page with edit controls: a cancel button and a delete panel at the bottom.
 * updateEditControls shows the cancel button and slides the panel in, enabling the panel only when
 * mode is positive. The cancel button and the dialog's cancel button both collapse the page's edit
 * state and hide the controls. The dialog's confirm button calls the page's showDeleteLoading.
 * tvCancel is lateinit and is assigned in initListeners, so initListeners must run before
 * initData.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.main.mine.videolist.UserVideoListPage
import com.tellavo.zao.util.ViewUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class MyVideoMakingActivity : BaseToolbarActivity() {

    private lateinit var tvCancel: TextView
    private var deletePanel: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_my_video_making
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any recreation with saved state closes the activity at once.
        if (null != savedInstanceState) {
            finish()
        }
    }

    override fun initListeners() {
        super.initListeners()
        initToolbar()
        tvCancel = findViewById<View>(R.id.tv_cancel) as TextView
    }

    override fun initData() {
        super.initData()
        tvCancel.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                // Looks up the hosted list page by container id. If no fragment is attached the
                // collapse is skipped, but the controls are still hidden.
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_make)
                fragment?.run { (fragment as UserVideoListPage).collapseEdit() }
                hideEditControls()
            }
        })
    }

    fun updateEditControls(mode: Int) {
        tvCancel.let {
            // Visibility is changed, and reported to VdsAgent, only when it differs.
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(it, View.VISIBLE)
            }
        }

        // The panel is inflated from its ViewStub on the first call only. Later calls reuse the
        // stored view, because after inflate the stub is no longer in the hierarchy.
        if (null == deletePanel) {
            deletePanel = (findViewById<View>(R.id.main_viewstub_delete_panel) as ViewStub?)!!
                    .inflate()
            deletePanel?.setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    showDeleteConfirmDialog()
                }
            })
        }

        // The panel slides in on every call. Mode 0 or below leaves it shown but disabled, while
        // mode 1 or more enables it.
        deletePanel?.let {
            ViewUtils.slideInFromBottom(it)
            it.isEnabled = mode > 0
        }
    }

    fun hideEditControls() {
        tvCancel.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
        }
        // deletePanel is still null here if updateEditControls has never run.
        ViewUtils.slideOutToBottom(deletePanel)
    }

    /**
     * Confirm only hands the deletion to the page and does not hide the edit controls here. Cancel
     * collapses the page and hides the controls, just like the toolbar cancel.
     */
    private fun showDeleteConfirmDialog() {

        val builder = AlertDialog.Builder(this /* context */).apply {
            setMessage(R.string.delete_video_confirm)
            setPositiveButton(R.string.delete_confirm, object : DialogInterface.OnClickListener {
                @Instrumented
                override fun onClick(dialog: DialogInterface, which: Int) {
                    VdsAgent.onClick(this, dialog, which)
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_make)
                    fragment?.run { (fragment as UserVideoListPage).showDeleteLoading() }
                }
            })

            setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                @Instrumented
                override fun onClick(dialog: DialogInterface, which: Int) {
                    VdsAgent.onClick(this, dialog, which)
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_make)
                    fragment?.run { (fragment as UserVideoListPage).collapseEdit() }
                    hideEditControls()
                }
            })
        }
        // show() builds and displays the dialog; the builder and the dialog are then reported to
        // VdsAgent.
        val dialog = builder.show()
        VdsAgent.showAlertDialogBuilder(builder, dialog)
    }

    companion object {

        /**
         * Starts the activity with no extras; it reads no intent data.
         */
        fun launch(from: Activity) {
            val intent = Intent(from, MyVideoMakingActivity::class.java)
            from.startActivity(intent)
        }
    }
}
