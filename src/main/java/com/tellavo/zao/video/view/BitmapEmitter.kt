package com.tellavo.zao.video.view

import android.graphics.Bitmap
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import d.a.j_2
import d.a.k

internal class BitmapEmitter<T>(
        private val view: ZaoVideoViewV2
) : k<Bitmap> {

    override fun subscribe(emitter: j_2<Bitmap>) {
        // Hands the player's current bmp to the emitter at subscription time.
        emitter.a(view.bmp)
    }

}
