/*
 * Inflates its tips layout into itself once XML inflation finishes. Its OK button shows a loading
 * dialog and asks the account API for a guest token transfer. On success it closes the dialog and
 * opens the returned register URL in a web page. On failure it shows an error toast. The dialog
 * and the request subscription are kept in fields so that detaching from the window can dismiss
 * the one and dispose the other.
 */
package com.tellavo.zao.ui.common.account

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.models.TokenTransferData
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.toast.Toaster
import io.reactivex.observers.DisposableObserver

class LoginTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var dialog: Dialog? = null
    /**
     * This is assigned only when a request starts, so the detach code has to check whether it is
     * initialized.
     */
    private lateinit var callback: DisposableObserver<ApiResult<TokenTransferData>>

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflating here rather than in the constructor means the button lookup below only works
        // after the view is built from XML; attachToRoot true adds the layout as children of this
        // frame.
        LayoutInflater.from(context).inflate(R.layout.view_login_tips, this, true)
        findViewById<View>(R.id.login_tips_btn_ok).setOnClickListener {
            requestTokenTransfer()
        }
    }

    private fun requestTokenTransfer() {
        dialog = LoadingDialog.showLoading(context, true, null)
        val apiService = ApiClient.createService(AccountApi::class.java)
        val observable = apiService.guestTransferToken()
        callback = object : ApiResultCallback<TokenTransferData>() {
            override fun onSuccess(result: TokenTransferData) {
                dismissDialog()
                // 打开注册页面
                WebActivity.open(context,result.registerUrl)
            }

            override fun onFailure(code: Int, message: String?, e: Throwable?) {
                Toaster.showResource(R.string.error_request_failed)
                dismissDialog()
            }
        }
        ApiClient.subscribe(observable, callback)
    }

    override fun onDetachedFromWindow() {
        dismissDialog()
        // Reading an unset lateinit throws, so this check is needed when the view detaches before
        // the button was ever tapped.
        if (::callback.isInitialized) {
            callback.dispose()
        }
        super.onDetachedFromWindow()
    }

    private fun dismissDialog() {
        dialog?.let {
            it.dismiss()
        }
    }
}
