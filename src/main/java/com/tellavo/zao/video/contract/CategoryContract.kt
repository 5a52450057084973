/*
 * Declares a category screen, which shows selection entries or an error, and a presenter that
 * starts loading them.
 */
package com.tellavo.zao.video.contract

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.video.bean.VideoSelection

interface CategoryContract {

    /**分类选择列表*/
    interface CategoryView {

        /**加载失败*/
        fun showError()

        /***展示分类数据*/
        fun showCategories(categories: List<VideoSelection>)

    }


    interface CategoryPresenter : LifecycleMvpView {
        /*** 显示数据*/
        fun loadCategories()

    }
}
