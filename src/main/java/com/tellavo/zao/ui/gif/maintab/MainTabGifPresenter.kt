/*
 * Loads gif packages for the tab list, 20 per request. A refresh resets to page 0, and load-more
 * requests the current page. GifPackagesCallback gets this presenter and the refresh flag.
 */
package com.tellavo.zao.ui.gif.maintab

import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.mvp.BasePresenter

import shared.core.app.data.api.GifService
import shared.core.app.data.api.ServiceFactory
import shared.core.app.ui.list.ListPresenter
import shared.core.app.ui.list.ListView
import shared.core.app.ui.gif.maintab.GifPackagesCallback

class MainTabGifPresenter(val view: ListView<GifPackage>) : BasePresenter(), ListPresenter {

    /**
     * Only zeroed here; loadMore sends whatever value it holds.
     */
    var page = 0

    override fun refresh() {
        loadPage(true)
    }

    override fun loadMore() {
        loadPage(false)
    }

    fun loadPage(refresh: Boolean) {
        if (refresh) {
            page = 0
        }
        subscribe(ServiceFactory.get(GifService::class.java).fetchPackages(20, page), GifPackagesCallback(this, refresh))
    }
}
