/*
 * Declares two nested interfaces that extend the shared BaseListContract list contracts.
 */
package com.tellavo.zao.video.view.magicimage

import com.tellavo.zao.ui.common.BaseListContract

interface MagicImageContract {
    interface View2 : BaseListContract.ListPresenter

    interface Presenter : BaseListContract.ListView
}
