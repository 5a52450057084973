/*
 * Fetches the video category list from the server and flattens it into one list of VideoSelection
 * rows for the view. loadCategories subscribes through subscribeLegacy; on success
 * buildCategoryItems converts the result and showCategories receives it, and on failure showError
 * is called. A null view drops both outcomes.
 */
package com.tellavo.zao.video.presenter

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.models.AllCategoryList
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.VideoSelection
import com.tellavo.zao.video.contract.CategoryContract
import io.reactivex.observers.DisposableObserver

class VideoCategoryPresenterImpl(private val view: CategoryContract.CategoryView?) :
    BasePresenter(), CategoryContract.CategoryPresenter {

    override fun loadCategories() {
        subscribeLegacy(ApiClient.createService(VideoApiService::class.java)
                .categoryList, object : ApiResultCallback<AllCategoryList>() {
            override fun onSuccess(result: AllCategoryList) {
                val data = buildCategoryItems(result)
                view?.showCategories(data)
            }

            override fun onFailure(code: Int, message: String?, error: Throwable?) {
                view?.showError()
            }
        } as DisposableObserver<ApiResult<AllCategoryList>>)
    }
    /**
     * Main categories come first, each marked selected; then each group in otherList adds a
     * label-only row followed by its categories, left unselected. E.g. a mainList of 2 and one
     * group of 3 yields 6 rows: 2 selected, 1 label, 3 plain. Null lists are skipped, so an empty
     * result gives an empty list.
     */
    private fun buildCategoryItems(data: AllCategoryList): List<VideoSelection> {
        val lists = ArrayList<VideoSelection>()
        if (data.mainList != null) {
            for (category in data.mainList) {
                val theme = VideoSelection()
                theme.category = category
                theme.isSelected = true
                lists.add(theme)
            }
        }
        if (data.otherList != null) {
            for (categoryGroup in data.otherList) {
                val separator = VideoSelection()
                separator.label = categoryGroup.title
                lists.add(separator)
                if (categoryGroup.list != null) {
                    for (category in categoryGroup.list) {
                        val theme = VideoSelection()
                        theme.category = category
                        lists.add(theme)
                    }
                }
            }
        }
        return lists
    }
}
