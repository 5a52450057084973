package com.tellavo.zao.video.contract

import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.models.db.Category

interface CategoryListContract {

    /**
     * Results arrive here as a category list, or through showNetworkError when loading fails.
     */
    interface View : SearchContract.ViewContract {
        fun showCategories(dataList: List<Category>)
        fun showNetworkError()
    }


    interface Presenter : SearchContract.PresenterContract {
        fun loadCategories()
    }
}
