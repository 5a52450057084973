package com.tellavo.zao.video.view

import android.graphics.Bitmap
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import d.a.d.d_2

internal class BitmapConsumer<T>(
        private val view: ZaoVideoViewV2,
        private val fragment: MakeVideoFragmentV2
) : d_2<Bitmap> {

    override fun a(bitmap: Bitmap) {
        val activity = fragment.activity
        // The cover animation plays only when the host is MakeVideoActivityV2. Any other host
        // drops the bitmap.
        if (activity is MakeVideoActivityV2) {
            activity.playCoverAnimation(
                    bitmap, ViewUtils.getLocationOnScreen(view.textureView)[1])
        }
    }

}
