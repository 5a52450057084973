/*
 * Emits the video view's current bmp once on subscription; it never calls onComplete, so
 * subscribers get one item and no completion.
 */
package com.tellavo.zao.video.view

import android.graphics.Bitmap
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class BitmapEmitter<T>(
        private val view: ZaoVideoViewV2
) : ObservableOnSubscribe<Bitmap> {

    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        emitter.onNext(view.bmp)
    }

}
