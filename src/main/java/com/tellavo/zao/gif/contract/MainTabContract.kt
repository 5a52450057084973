/*
 * Declares the main-tab view contract, which combines search, paged refresh display of packages
 * and an optional photo studio entrance.
 */
package com.tellavo.zao.gif.contract

import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.ui.common.RefreshContract

class MainTabContract {


    interface MainTabViewContract<GifPackage> : SearchContract.ViewContract, RefreshContract.RefreshView<GifPackage> {
        fun showPhotoStudioEntrance(entrance: PhotoStudioEntrance?)
    }
}
