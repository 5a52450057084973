package com.tellavo.zao.photostudio.contract

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class StyleDetailContract {

    /**
     * Adds nothing beyond LifecycleMvpView.
     */
    interface DetailView : LifecycleMvpView
    /**
     * Every operation is keyed by the style id.
     */
    interface DetailPresenter : MvpCallback {
        // 请求样式信息
        fun requestStyle(styleId: String)

        // 加载样式图片查看页
        fun loadStylePage(styleId: String, totalPage: Int, page: Int)

        // 选中样式
        fun selectStyle(styleId: String)

        // 保存样式
        fun saveStyle(styleId: String, name: String?)

        // 重命名样式
        fun renameStyle(styleId: String, name: String)

        // 删除样式
        fun removeStyle(styleId: String)
    }
}
