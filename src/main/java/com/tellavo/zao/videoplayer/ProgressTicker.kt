/*
 * Polls a PlayerController on the main thread and reports playback progress as position divided by
 * duration. tick() reports once and schedules itself again 32 ms later, and the cycle repeats
 * until stop() removes the pending message.
 */
package com.tellavo.zao.videoplayer

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tellavo.zao.videoplayer.controller.PlayerController

object ProgressTicker {

    class Updater(
        private val playView: PlayerController,
        private val callback: ProgressCallback?
    ) {
        interface ProgressCallback {
            fun onProgress(progress: Float)
        }

        private val handler: Handler = Handler(Looper.getMainLooper(),
                Handler.Callback {
                    if (it.what == MSG_UPDATE_PROGRESS) tick()
                    true
                })

        fun tick() {
            val duration = playView.getDuration()
            val position = playView.getCurrentPlayPosition()
            // Float division of milliseconds, e.g. 30000 / 120000 gives 0.25; when the player view
            // is gone, both values are -1 and the result is 1.0.
            val progress = position.toFloat() / duration

            callback?.onProgress(progress)
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, MSG_UPDATE_PROGRESS_DELAY)
        }

        fun stop() {
            handler.removeMessages(MSG_UPDATE_PROGRESS)
        }

        companion object {
            private const val MSG_UPDATE_PROGRESS = 17
            private const val MSG_UPDATE_PROGRESS_DELAY = 32L
        }
    }

}
