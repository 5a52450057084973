/*
 * Shows a URL as plain text in a bottom sheet with one action button, with no WebView. Callers go
 * through show or showWithListener. When WebActivity.isUrlAllowed accepts the URL, a transfer
 * token is requested from AccountApi first, and TokenUrlCallback opens the sheet with the session
 * URL built from that token. Otherwise the sheet opens at once with the URL as given. The URL and
 * button text travel in the arguments under WebBottomSheet2's keys, while the listener is set
 * directly on the instance.
 */
package com.tellavo.zao.ui.web

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.TokenTransferData
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

class WebBottomSheet3 : RoundBottomSheetDialogFrag() {

    private lateinit var buttonView: TextView
    private lateinit var txtView: TextView
    private lateinit var titleView: TextView

    /**
     * Assigned in onDialogReady from the arguments. Reading it earlier throws.
     */
    private lateinit var webUrl: String
    private var btnText: String? = null
    private var title: String? = null
    private var listener: Listener? = null

    override fun initViews() {
        titleView = findView(R.id.web_sheet_title) as TextView
        buttonView = findView(R.id.btnTv) as TextView
        txtView = findView(R.id.txtTv) as TextView
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()

        // Dismiss comes first, then the optional listener is called.
        buttonView.setOnClickListener {
            dismiss()
            listener?.onButtonClick()
        }
    }

    override fun onDialogReady() {
        super.onDialogReady()
        // A missing URL argument throws here. A missing button text gives null.
        webUrl = arguments!!.getString(WebBottomSheet2.KEY_WEB_URL)!!
        btnText = arguments!!.getString(WebBottomSheet2.KEY_BTN_TXT)

        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }
        if (!TextUtils.isEmpty(btnText)) {
            buttonView.text = btnText
        }
        // The URL, or the session URL on the token path, is only displayed as text and never
        // loaded.
        txtView.text = webUrl
    }

    override fun getLayoutResId2(): Int {
        return R.layout.web_bottom_sheet3
    }

    interface Listener {
        fun onButtonClick()
    }

    companion object {
        /**
         * Same as showWithListener with no listener, so the button only closes the sheet.
         */
        fun show(
            iView: MvpCallback,
            fragmentManager: FragmentManager,
            webUrl: String,
            btnText: String?
        ) {
            showWithListener(iView, fragmentManager, webUrl, btnText, null)
        }

        fun showWithListener(
            iView: MvpCallback,
            fragmentManager: FragmentManager,
            webUrl: String,
            btnText: String?,
            listener: Listener?
        ) {
            // For an empty URL nothing is shown and no request is made.
            if (TextUtils.isEmpty(webUrl)) {
                return
            }
            // The allowed path adds a network round trip, so the sheet appears only after the
            // token request succeeds.
            if (WebActivity.isUrlAllowed(webUrl)) {
                val accountApi = ApiClient.createService(AccountApi::class.java)
                val transferTokenSingle = accountApi.transferTokenSingle()
                // iView is passed both as the callback's stored iView and as the BaseSubscriber
                // view, with showLoading true.
                ApiClient.subscribe(
                    transferTokenSingle,
                    TokenUrlCallback(
                        listener = listener,
                        webUrl = webUrl,
                        btnText = btnText,
                        fragmentManager = fragmentManager,
                        iView = iView,
                        view = iView,
                        showLoading = true
                    )
                )
            } else {
                val sheetFragment = WebBottomSheet3()
                sheetFragment.listener = listener
                val args = Bundle()
                args.putString(WebBottomSheet2.KEY_WEB_URL, webUrl)
                // A null button text is left out of the arguments, so onDialogReady reads null and
                // keeps the layout's label. An empty string is stored but is also ignored there.
                if (btnText != null) {
                    args.putString(WebBottomSheet2.KEY_BTN_TXT, btnText)
                }
                sheetFragment.arguments = args
                // Both paths use the same fragment tag.
                sheetFragment.show(fragmentManager, "showWebBtmSheet")
            }
        }

        /**
         * Carries the listener, URL, button text and FragmentManager until the token response
         * arrives, because the sheet is built only on success.
         */
        class TokenUrlCallback(

            private val listener: Listener?,
            private val webUrl: String,
            private val btnText: String?,
            private val fragmentManager: FragmentManager,
            private val iView: MvpCallback,
            view: MvpCallback,
            showLoading: Boolean
        ) : BaseSubscriber<ApiResult<TokenTransferData>>(view, showLoading) {

            override fun onSuccess(result: ApiResult<TokenTransferData>?) {
                // A null result or null data shows no sheet.
                if (result != null && result.data != null) {
                    val sheetFragment = WebBottomSheet3()
                    sheetFragment.listener = listener

                    val args = Bundle()
                    args.putString(
                        WebBottomSheet2.KEY_WEB_URL,
                        result.data!!.getSessionUrl(webUrl)
                    )

                    if (btnText != null) {
                        args.putString(WebBottomSheet2.KEY_BTN_TXT, btnText)
                    }
                    sheetFragment.arguments = args
                    // The response can arrive after the host has saved its state.
                    // DialogFragment.show commits a transaction, which would throw at that point,
                    // so the sheet is skipped instead.
                    if (fragmentManager.isStateSaved) {
                        return
                    }
                    sheetFragment.show(fragmentManager, "showWebBtmSheet")
                }
            }
        }

    }
}
