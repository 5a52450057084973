package com.tellavo.zao.mvp

interface MvpCallback {

    fun showMessage(msg: String)

    fun reset()

    fun hideLoading()

    fun openUrl(url: String)

    /**
     * Only content must be given; the title and the two button labels may be null.
     */
    fun share(title: String?, content: String, url: String?, iconUrl: String?)
}
