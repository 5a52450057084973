/*
 * Shows a web page in a rounded bottom sheet with a title bar, a close button and a progress bar.
 * initViews finds the views, sets up the WebView settings and clients, and only then loads the
 * URL, so the first page load already goes through those clients. The chrome client updates the
 * title and progress bar. The page client shows the progress bar again each time a page starts
 * loading.
 */
package com.tellavo.zao.ui.web

import android.graphics.Bitmap
import android.os.Bundle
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

/**
 * Shows webUrl in a bottom sheet. A non-empty title is shown until the page reports a title that
 * does not look like an address. Both are kept in the arguments, so the system can recreate the
 * sheet.
 */
class WebBottomSheet() : RoundBottomSheetDialogFrag() {

    constructor(webUrl: String, title: String? = null) : this() {
        // Uses WebBottomSheet2's URL key, so all three sheets share one argument key. A null title
        // is stored as null and reads back as null.
        arguments = Bundle().apply { putString(WebBottomSheet2.KEY_WEB_URL, webUrl); putString("title", title) }
    }

    /**
     * Read from the arguments on every access, never cached. With no arguments or no URL entry,
     * the !! makes this throw.
     */
    private val webUrl: String get() = arguments!!.getString(WebBottomSheet2.KEY_WEB_URL)!!
    private val title: String? get() = arguments!!.getString("title")

    private lateinit var progressView: ProgressView

    private lateinit var titleView: TextView
    private lateinit var webView: WebView

    override fun initViews() {
        titleView = findView(R.id.web_sheet_title) as TextView
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }

        findViewWithClick<View>(R.id.web_sheet_close, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        progressView = findView(R.id.web_sheet_progress) as ProgressView
        webView = findView(R.id.web_sheet_webview) as WebView
        val settings: WebSettings = webView.settings
        // Every setting and both clients are set before loadUrl at the end of initViews, so the
        // first request already uses them.
        settings.userAgentString = AppInfoHelper.getWebUserAgent()
        // 支持 JavaScript enabled 要小心，确保理解可能的风险
        settings.javaScriptEnabled = true
        // 关闭内置缩放控件
        settings.builtInZoomControls = false
        // 启用宽视口
        settings.useWideViewPort = true
        settings.setAppCacheEnabled(true)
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
                // Progress runs from 0 to 100 for each load, and 100 hides the bar.
                progressView.setProgress(newProgress)
                if (newProgress >= 100) {
                    progressView.visibility = View.GONE
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // This is what brings the bar back after it was hidden at 100, so each later page
                // also shows its progress.
                progressView.visibility = View.VISIBLE
            }
        }

        webView.loadUrl(webUrl)
    }

    /**
     * The layout must contain the title, close, progress and webview ids above, because findView's
     * results are cast without checks.
     */
    override fun getLayoutResId2(): Int {
        return R.layout.web_bottom_sheet
    }
}
