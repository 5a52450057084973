/*
 * Shows a web page in a bottom sheet with a title, a progress bar and one action button whose
 * click closes the sheet and then tells an optional listener. Setup is split: initViews finds the
 * views and sets up the WebView, onViewCreatedExtra wires the button, and onDialogReady reads the
 * URL and button text from the arguments and loads the page. Both later steps use the lateinit
 * views, so initViews must run before them. The companion keys are also used by WebBottomSheet and
 * WebBottomSheet3.
 */
package com.tellavo.zao.ui.web

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.base.widget.ProgressView
import com.tellavo.zao.util.AppInfoHelper

class WebBottomSheet2 : RoundBottomSheetDialogFrag() {

    private lateinit var progressView: ProgressView

    private lateinit var buttonView: TextView
    private lateinit var titleView: TextView
    private lateinit var webView: WebView
    /**
     * Assigned only in onDialogReady. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webUrl: String
    private var btnText: String? = null
    private var title: String? = null
    private var listener: Listener? = null

    override fun initViews() {
        titleView = findView(R.id.web_sheet_title) as TextView
        buttonView = findView(R.id.btnTv) as TextView
        progressView = findView(R.id.web_sheet_progress) as ProgressView
        webView = findView(R.id.web_sheet_webview) as WebView

        val settings: WebSettings = webView.settings
        settings.userAgentString = AppInfoHelper.getWebUserAgent()
        // 支持 JavaScript enabled 要小心，确保理解可能的风险
        settings.javaScriptEnabled = true
        // 关闭内置缩放控件
        settings.builtInZoomControls = false
        // 启用宽视口
        settings.useWideViewPort = true
        settings.setAppCacheEnabled(true)
        // The chrome client skips titles that start with "http", "file" or "ftp", and drives the
        // progress bar from 0 to 100, hiding it at 100.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // 忽略以地址形式返回的标题
                if (!TextUtils.isEmpty(title) && !title!!.startsWith("http") &&
                    !title.startsWith("file") && !title.startsWith("ftp")
                ) {
                    titleView.text = title
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressView.setProgress(newProgress)
                if (newProgress >= 100) {
                    progressView.visibility = View.GONE
                }
            }
        }

        // The bar hidden at 100 becomes visible again when the next page starts.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressView.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()

        // The sheet is dismissed first, and then the listener is called. With no listener, a click
        // only closes the sheet.
        buttonView.setOnClickListener {
            dismiss()
            listener?.onButtonClick()
        }
    }

    override fun onDialogReady() {
        super.onDialogReady()
        // A missing URL argument throws here. The button text may be absent and then reads as
        // null.
        webUrl = arguments!!.getString(KEY_WEB_URL)!!
        btnText = arguments!!.getString(KEY_BTN_TXT)

        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }
        // A null or empty button text keeps the layout's own label.
        if (!TextUtils.isEmpty(btnText)) {
            buttonView.text = btnText
        }

        // Loading waits until onDialogReady, after initViews has attached the clients, so the
        // first load reports title and progress.
        webView.loadUrl(webUrl)
    }

    override fun getLayoutResId2(): Int {
        return R.layout.web_bottom_sheet2
    }

    companion object {
        /**
         * Argument keys. WebBottomSheet3 and WebBottomSheet also read the URL through KEY_WEB_URL.
         */
        const val KEY_WEB_URL = "key_web_url"
        const val KEY_BTN_TXT = "key_btn_txt"
    }

    interface Listener {
        fun onButtonClick()
    }
}
