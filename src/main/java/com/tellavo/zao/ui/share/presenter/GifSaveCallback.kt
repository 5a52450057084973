/*
 * Acts on a saved GIF: it passes the file path to ImageUtils2.scanFile and shows the gif-exists
 * toast. On failure it shows the save-failed toast.
 */
package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.R
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.toast.Toaster
import java.io.File

class GifSaveCallback : SharePresenter.FileCallback {
    override fun onFileReady(file: File) {
        ImageUtils2.scanFile(file.absolutePath)
        Toaster.showResource(R.string.gif_has_exists)
    }

    override fun onFailure() {
        Toaster.showResource(R.string.save_video_failed)
    }
}
