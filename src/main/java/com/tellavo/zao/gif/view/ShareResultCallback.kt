/*
 * Handles the share-model response requested by GifDetailFragment.shareOrSave. It turns the
 * response into a save to the album or a share through the fragment. The fragment's sharePresenter
 * and share() do the actual work.
 */
package com.tellavo.zao.gif.view

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback

open class ShareResultCallback(
    val gif: Gif,
    view: MvpCallback?,
    showLoading: Boolean,
    val fragment: GifDetailFragment,
    val isSave: Boolean
) :
    BaseSubscriber<ApiResult<ShareModel>>(view, showLoading) {

    /**
     * A null result is ignored, while a result with null data throws. The save path reads
     * fragment.gif, and the share path uses the gif given to the constructor.
     */
    override fun onSuccess(result: ApiResult<ShareModel>?) {
        result?.apply {
            data?.apply {
                if (isSave) {
                    fragment.gif?.let {
                        val clip = it
                        fragment.sharePresenter.saveGifToAlbum()
                        fragment.sharePresenter.logShare(
                            clip.videoId,
                            "video_gif",
                            "",
                            "save_gif",
                            null
                        )
                    }

                } else {
                    fragment.share(gif.videoId, this)
                }

            } ?: throw Exception("result data is null")
        }
    }

}
