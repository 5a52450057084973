/*
 * Hosts a WebView in a fragment that loads the URL placed in its arguments by newInstance, with
 * JavaScript and DOM storage switched on. A bridge object is exposed to pages as "zaoJSBridge"
 * only when the argument flag asks for it, and each page start adds or removes it again according
 * to WebActivity.isUrlAllowed for the new URL. Every navigation request passes through handleUri,
 * which sends apk links, app scheme links and non-http schemes elsewhere, while plain http(s)
 * loads go back into the same view. Page titles reach the host through OnTitleListener, and a
 * broadcast receiver finishes the host activity on account events. Teardown is split:
 * onDestroyView destroys the WebView and onDestroy destroys the bridge.
 */
package com.tellavo.zao.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.broadcast.BaseBroadcastReceiver
import com.tellavo.zao.common.ApkDownloader
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.ui.base.widget.ProgressView
import com.tellavo.zao.ui.main.MainActivity
import com.tellavo.zao.util.AppInfoHelper
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.AccountEvent
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class WebFragment : BaseFragment() {

    /**
     * Callback to the host; onAttach keeps it only when the attaching context implements it.
     */
    interface OnTitleListener {
        fun onTitleChanged(title: String)
    }

    private var listener: OnTitleListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // When the host does not implement the interface the cast throws, the trace is printed
            // and listener stays null, so no titles are forwarded.
            listener = context as OnTitleListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    private var webUrl: String? = null
    /**
     * Nullable and only set from the arguments inside initWebView; onPageStarted treats anything
     * but true as no bridge.
     */
    private var needZaoJsBridge: Boolean? = null
    private var loadingView: LoadingView? = null
    private var loadingViewLayout: FrameLayout? = null


    override fun getLayoutId(): Int = R.layout.web_fragment


    override fun initViews(contentView: View) {
        // Runs first, so the WebView and bridge exist and the first load has started before the
        // receiver and close button are wired.
        initWebView()

        val loadingView = fview<com.tellavo.zao.ui.base.widget.LoadingView>(R.id.loading_view)
        val loadingViewLayout = fview<FrameLayout>(R.id.loadingViewLayout)
        this.loadingView = loadingView
        this.loadingViewLayout = loadingViewLayout
        // Register success shows the loading overlay, posts an AccountEvent, opens MainActivity
        // and finishes the host; the other three actions only finish the host.
        registerBroadcast(object : BaseBroadcastReceiver() {
            override fun handleIntent(intent: Intent) {
                when (intent.action) {
                    "account.register.success" -> {
                        loadingViewLayout.visibility = View.VISIBLE
                        loadingView.toggleLoading(true)
                        EventBus.post(AccountEvent(4))
                        startActivity(Intent(activity, MainActivity::class.java))
                        activity?.finish()
                    }

                    "account.editname.success" -> {
                        activity?.finish()
                    }

                    "account.register.fail" -> {
                        activity?.finish()
                    }

                    "account.bindphone.success" -> {
                        activity?.finish()
                    }

                    else -> {
                    }
                }
            }

        }, "account.register.fail", "account.register.success", "account.bindphone.success", "account.editname.success")

        // Looked up in the host activity rather than in contentView, so it is null when the host
        // layout has no such view.
        closeButton = getActivity()?.findViewById<ImageView>(R.id.web_close_button)
        closeButton?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                activity?.finish()
            }

        })
    }

    private var webView: WebView? = null
    /**
     * Readable from outside but assigned only in initWebView; stays null when the bridge flag is
     * false.
     */
    var jsBridge: WebBridge? = null
        private set
    private var closeButton: ImageView? = null

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val progressBar = fview<ProgressView>(R.id.web_frag_progress)
        webView = fview<WebView>(R.id.web_frag_webview)
        val webSettings = webView!!.settings

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some plain-HTTP subresources instead of
            // blocking them all.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webSettings.setAppCacheEnabled(true)

        // need for localStorage
        webSettings.domStorageEnabled = true
        webSettings.userAgentString = AppInfoHelper.getWebUserAgent()
        webSettings.javaScriptEnabled = true
        webSettings.setBuiltInZoomControls(false)
        webSettings.setUseWideViewPort(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setMediaPlaybackRequiresUserGesture(false)

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                MDLog.d("WebLog", "---------$message -- From line $lineNumber of $sourceID")
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The prefix check is case-sensitive and also drops plain titles such as "httpd
                // setup", while "Profile" is forwarded.
                if (!TextUtils.isEmpty(title)) {
                    // titles that are just a URL are not forwarded
                    if (!title!!.startsWith("http") && !title.startsWith("file") && !title.startsWith("ftp")) {
                        listener?.onTitleChanged(title)
                    }
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.setProgress(newProgress)
                // Hidden once loading completes; onPageStarted makes it visible again for the next
                // page.
                if (newProgress >= 100) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The positive button confirms and the negative button or a back-dismiss cancels,
                // so the page's confirm() gets true or false; returning true marks the dialog as
                // handled here.
                view?.context?.let { context ->
                    val builder = AlertDialog.Builder(context)
                    builder.setPositiveButton("确认") { _, _ -> result?.confirm() }
                    builder.setOnCancelListener { result?.cancel() }
                    builder.setNegativeButton("取消") { _, _ -> result?.cancel() }
                    builder.setMessage(message)
                    builder.show()
                }
                return true
            }
        }

        webView?.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Checked on every page start, so a disallowed URL loses the bridge and an allowed
                // one regains it only when the flag is set and the bridge was created.
                if (!WebActivity.isUrlAllowed(url)) {
                    view?.removeJavascriptInterface("zaoJSBridge")
                } else if (needZaoJsBridge == true && jsBridge != null) {
                    view?.addJavascriptInterface(jsBridge, "zaoJSBridge")
                }
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null && closeButton == null) {
                }
            }


            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // True from handleUri means the URL was consumed; otherwise it is loaded into this
                // same view and true is returned so the WebView does not load it a second time.
                if (handleUri(request?.url)) return true
                view?.loadUrl(request?.url.toString())
                return true
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return true
                if (handleUri(Uri.parse(url))) return true
                view?.loadUrl(url)
                return true
            }

        }
        // Keys must match the ones written in newInstance.
        webUrl = arguments?.getString("web_url")
        needZaoJsBridge = arguments?.getBoolean("need_zao_js_bridge", false)
        // Requires arguments to be present, as newInstance ensures; without them needZaoJsBridge
        // is null here.
        if (needZaoJsBridge!!) {
            jsBridge = WebBridge(activity, webView)
            webView?.addJavascriptInterface(jsBridge, "zaoJSBridge")
        }

        if (ZaoLog.isEnabled()) {
            ZaoLog.logError("LoadUrl=${webUrl}")
        }
        webView?.loadUrl(webUrl)
    }

    /**
     * Returns true when the URL was handled or must not load (no live activity, null uri, apk
     * link, app scheme link, any non-http(s) scheme) and false only for http or https left to the
     * WebView.
     */
    fun handleUri(uri: Uri?): Boolean {
        val activity = activity
        if (activity == null || activity.isFinishing || uri == null) return true
        val url = uri.toString()
        //check apk download link
        if (ApkDownloader.isApkDownloadLink(url)) {
            ApkDownloader.startDownloadFromLink(url)
            return true
        }

        //check Zao own link
        if (SchemeRouter.isZaoAppUrl(url)) {
            // App links are routed only when the page shown now, or the start URL if none has
            // loaded, passes isUrlAllowed; otherwise they are dropped without notice.
            if (WebActivity.isUrlAllowed(webView?.url ?: webUrl))
                SchemeRouter.goTo(context, url)
            return true
        }
        if (!isHttpUri(uri)) {
            try {
                // For example a "tel:" uri goes to another app; when none can open it the
                // exception is ignored and the load still counts as handled.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
            }
            return true
        }
        return false
    }

    private fun isHttpUri(uri: Uri?): Boolean {
        if (uri == null) return false
        val scheme = uri.scheme
        // Exact match, so a scheme reported as "HTTPS" would not count as http.
        return "http" == scheme || "https" == scheme
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Loading stops, JavaScript is disabled and the view is removed from its parent before
        // destroy; any throwable is logged so the rest of the view teardown still runs.
        if (webView != null) {
            try {
                webView!!.stopLoading()
                webView!!.settings.javaScriptEnabled = false
                webView!!.removeAllViews()
                val parent = webView!!.parent as ViewGroup?
                parent?.removeView(webView)
                webView!!.destroy()
            } catch (t: Throwable) {
                MDLog.printErrStackTrace("WebActivity", t)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The bridge outlives the WebView, which was already destroyed in onDestroyView.
        jsBridge?.destroy()
        loadingViewLayout?.visibility = View.GONE
        loadingView?.toggleLoading(false)
    }

    /**
     * Steps back in page history and returns true when there is history to go back to; returns
     * false when there is none or no WebView.
     */
    override fun isLoadOnCreate(): Boolean {
        if (webView == null) return false
        if (webView!!.canGoBack()) {
            webView!!.goBack()
            return true
        }
        return false
    }

    companion object {

        /**
         * url may be null; passing false for the flag keeps the bridge from ever being created or
         * attached.
         */
        fun newInstance(url: String?, needZaoJsBridge: Boolean): WebFragment {
            val bundle = Bundle()
            bundle.putString("web_url", url)
            bundle.putBoolean("need_zao_js_bridge", needZaoJsBridge)
            val fragment = WebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
