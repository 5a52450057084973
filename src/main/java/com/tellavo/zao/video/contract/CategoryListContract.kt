package com.tellavo.zao.video.contract

import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.models.db.Category

interface CategoryListContract {

    /**
     * Results arrive here as a category list, or through showEmpty when there is nothing.
     */
    interface CategoryPickerPresenter : SearchContract.ViewContract {
        fun showCategories(categories: List<Category>)
        fun showEmpty()
    }


    interface CategoryPickerView : SearchContract.PresenterContract {
        fun onConfirm()
    }
}
