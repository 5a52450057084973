/*
 * Reports the result of a share made through IUiListener as a toast, with one message each for
 * completion, error and cancellation.
 */
package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.util.toast.Toaster
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class ShareListener : IUiListener {
    override fun onComplete(o: Any?) {
        Toaster.show("分享完成")
    }

    override fun onError(uiError: UiError?) {
        Toaster.show("分享失败，请稍后再试")
    }

    override fun onCancel() {
        Toaster.show("分享取消")
    }
}
