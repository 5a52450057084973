/*
 * Declares the GIF search contracts: the view shows either a list of clips with optional
 * empty-state text or a plain empty state.
 */
package com.tellavo.zao.gif.contract

import com.tellavo.zao.common.search.SearchContract
import com.tellavo.zao.models.GifClip

interface GifContract {


    interface GifPresenterContract : SearchContract.PresenterContract {


    }

    interface GifViewContract : SearchContract.ViewContract {
        fun showEmpty()
        fun showClips(clips: List<GifClip>, emptyText: String?)
    }

}
