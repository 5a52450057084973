/*
 * Sends search and config requests to SearchService through BasePresenter.subscribe. Each request
 * gets a callback object built around this presenter, and those callbacks pass the outcome back to
 * the view.
 */
package com.tellavo.zao.ui.gif.search

import com.tellavo.zao.mvp.BasePresenter
import app.kit.core.net.service.SearchService
import app.kit.core.net.service.ServiceFactory
import app.kit.core.ui.gif.search.LoadConfigCallback
import app.kit.core.ui.gif.search.SearchCallback
import app.kit.core.module.search.GifSearchPresenter
import app.kit.core.module.search.GifSearchView

/**
 * The view passed in is the one that later receives showConfig, showResults and hideLoading.
 */
class GifSearchPresenterImpl(private var view: GifSearchView) : BasePresenter(), GifSearchPresenter {

    override fun search(text: String) {
        var service = ServiceFactory.create(SearchService::class.java)
        subscribe(service.search(text),
            SearchCallback(this)
        )
    }

    override fun loadConfig() {
        val service = ServiceFactory.create(SearchService::class.java)
        subscribe(service.getConfig(),
            LoadConfigCallback(this)
        )
    }
}
