/*
 * Pairs the view callback that receives a loaded, possibly null SearchConfig with the presenter
 * call that starts loading it.
 */
package com.tellavo.zao.common.search

import com.tellavo.zao.common.bean.SearchConfig
import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class SearchContract {
    interface ViewContract : MvpCallback {

        fun onConfigLoaded(config: SearchConfig?)

    }

    interface PresenterContract : LifecycleMvpView {

        fun loadConfig()
    }

}
