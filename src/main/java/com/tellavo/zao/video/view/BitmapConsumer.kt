/*
 * Takes a bitmap and, when the fragment's host is MakeVideoActivityV2, asks that activity to play
 * the cover animation, passing element 1 of the video texture's screen location.
 */
package com.tellavo.zao.video.view

import android.graphics.Bitmap
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import io.reactivex.functions.Consumer

internal class BitmapConsumer<T>(
        private val view: ZaoVideoViewV2,
        private val fragment: MakeVideoFragmentV2
) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        val activity = fragment.activity
        // Any other host, or a detached fragment whose activity is null, fails this check and no
        // animation plays.
        if (activity is MakeVideoActivityV2) {
            activity.playCoverAnimation(
                    bitmap, ViewUtils.getLocationOnScreen(view.textureView)[1])
        }
    }

}
