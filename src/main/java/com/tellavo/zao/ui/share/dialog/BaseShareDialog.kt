/*
 * A bottom-sheet dialog that serves as the view for a SharePresenter. The presenter is built once
 * the host activity exists. A chosen share way is shown in a separate ManualShareDialog. Messages,
 * loading and reset calls reach the host only while it is a live BaseActivity and are otherwise
 * dropped. Subclasses override the GIF and video getters, which return null here.
 */
package com.tellavo.zao.ui.share.dialog

import android.app.Activity
import android.os.Bundle
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.ToastUtil
import com.growingio.android.sdk.autoburry.VdsAgent

abstract class BaseShareDialog : RoundBottomSheetDialogFrag(), ShareDialogContract.ShareDialogView {

    /**
     * Set in onActivityCreated. Because it is lateinit, reading it earlier throws.
     */
    protected lateinit var presenter: SharePresenter

     override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = SharePresenter( this)
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun showShareDialog(shareWayType: String, url: String?, shareImgUrl: String?) {
        // Needs an attached activity, since the !! throws if the dialog is detached. The share
        // content is set before show is called.
        val manualShareDialog = ManualShareDialog(activity!!)
        manualShareDialog.showShare(shareWayType, url, shareImgUrl)
        manualShareDialog.show()
        VdsAgent.showDialog(manualShareDialog)
    }

    override fun getShareGif(): Gif? {
      return null;
    }

    override fun getShareVideo(): Video? {
        return null
    }


    override fun share(title: String?, content: String, imgUrl: String?, url: String?) {

    }

    override fun showMessage(message: String) {
        if (activity?.isDestroyed == false && activity is BaseActivity) {
            (activity as BaseActivity).showMessage(message)
        }
    }

    override fun hideLoading() {
        if (activity?.isDestroyed == false && activity is BaseActivity) {
            (activity as BaseActivity).hideLoading()
        }
    }

    override fun reset() {
        if (activity?.isDestroyed == false && activity is BaseActivity) {
            (activity as BaseActivity).reset()
        }
    }

    override fun openUrl(url: String) {
        // Opening a link here only shows the URL as a toast.
        ToastUtil.show(url)
    }
}
