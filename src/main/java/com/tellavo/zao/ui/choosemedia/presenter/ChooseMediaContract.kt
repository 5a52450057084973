/*
 * Declares the MVP contract for the media-choosing screen. The view receives loading, progress,
 * text, segment-result and face-region updates. The presenter owns the media list, edits paths and
 * thumbnails, and starts rendering.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import android.graphics.Bitmap
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.choosemedia.model.MediaItem
import com.tellavo.zao.ui.choosemedia.model.SegmentResult

interface ChooseMediaContract {

    interface ChooseMediaView : MvpCallback {
        fun showLoading()
        fun showProgress(current: Int, total: Int)
        /**
         * segmentResult is nullable, so implementations must handle a call that carries no result.
         */
        fun showSegmentResult(segmentResult: SegmentResult?)
        fun showText(message: String)
        fun dismissLoading()
        fun updateProgress(current: Int, total: Int)
        fun showFaceRegion(faceW: Int, faceH: Int)
    }

    interface ChooseMediaPresenter {
        fun loadMedia(folderId: String)
        fun getMediaList(): List<MediaItem>
        fun isSelectionEnabled(): Boolean
        fun removeMedia(path: String)
        fun replaceMedia(oldPath: String, newPath: String)
        fun updateMediaPath(oldPath: String, newPath: String)
        fun saveThumbnail(path: String, bitmap: Bitmap)
        fun render()
        fun getMediaCount(): Int
    }
}
