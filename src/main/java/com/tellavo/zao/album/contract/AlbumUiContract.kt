/*
 * Pairs a list view that can refresh or show one PageInfo with a list presenter that adds nothing.
 */
package com.tellavo.zao.album.contract

import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.video.bean.PageInfo

class AlbumUiContract{
    interface UiView : BaseListContract.ListView {
        fun refreshView()
        fun showVideo(videoInfo: PageInfo)
    }

    interface UiListener : BaseListContract.ListPresenter {
    }
}
