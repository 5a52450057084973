package com.tellavo.zao.mvp

interface MvpCallback {

    fun showMessage(msg: String)

    fun reset()

    fun hideLoading()

    fun openUrl(url: String)

    /**
     * All four share values are non-null strings, so callers must supply each one.
     */
    fun share(title: String, content: String, url: String, iconUrl: String)
}
