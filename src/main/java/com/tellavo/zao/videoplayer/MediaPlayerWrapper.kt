/*
 * Adapts a weakly held VideoView to PlayerController and passes player events on to registered
 * PlaybackListener objects. The view's numeric state callback sets the paused flag and starts the
 * ProgressTicker, whose 32 ms ticks reach listeners as publishProgress calls. The controller
 * methods drive the view (pause, resume, stop, seek, play) and each emits a matching listener
 * event. Every view access goes through the weak reference, so once the view is collected the
 * commands do nothing and the queries return -1 or false.
 */
package com.tellavo.zao.videoplayer

import android.text.TextUtils
import com.tellavo.zao.videoplayer.controller.PlayerController
import com.mm.player.VideoPlayer
import com.mm.player.VideoView
import java.lang.ref.WeakReference

open class MediaPlayerWrapper(private val videoViewRef: WeakReference<VideoView>) : PlayerController {
    /**
     * Read by isPrepared(); only onComplete and onRelease change it.
     */
    private var playing: Boolean = false
    private var paused = false
    /**
     * Stays -1 until setVideoSize is called; the getTargetVideo* getters return the stored values
     * unchanged.
     */
    private var videoWidth = -1
    private var videoHeight = -1

    private val listeners = ArrayList<PlaybackListener>()

    private val progressTicker: ProgressTicker.Updater

    init {
        // The state listener is registered only if the view is still alive at this point; states
        // other than 3, 4, 5 and 6 are ignored.
        videoViewRef.get()?.setOnStateChangedListener(
                object : VideoPlayer.OnStateChangedListener {
                    override fun onStateChanged(state: Int) {
                        when (state) {
                            // States 4 and 5 set the flag that isPlaying() returns and start the
                            // self-repeating progress tick; in this class, only onStart and
                            // onStop2 stop the ticker.
                            4, 5 -> {
                                paused = true
                                listeners.forEach { it.onPlaying() }

                                progressTicker.tick()
                            }
                            6 -> {
                                paused = false

                                listeners.forEach { it.onCompleted() }
                            }
                            3 -> {
                                paused = false
                                listeners.forEach { it.onBuffering() }
                            }
                        }
                    }
                }
        )

        progressTicker = ProgressTicker.Updater(this, object : ProgressTicker.Updater.ProgressCallback {
            override fun onProgress(progress: Float) {
                listeners.forEach { it.publishProgress(progress) }
            }
        })
    }

    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
    }

    override fun onComplete() {
        playing = true

        listeners.forEach { it.onResume() }
    }

    override fun onRelease() {
        playing = false
        listeners.forEach { it.onPause() }
    }

    override fun onStart() {
        videoViewRef.get()?.pause()

        progressTicker.stop()
        listeners.forEach { it.onRelease() }
    }

    override fun onPause3() {
        videoViewRef.get()?.resume()

        progressTicker.tick()
        listeners.forEach { it.onStop() }
    }

    override fun onStop2() {
        progressTicker.stop()

        videoViewRef.get()?.stop()
        listeners.forEach { it.onReset() }
    }

    override fun onProgress(duration: Long) {
        // The argument goes straight to seekTo as a position; VideoController sends duration times
        // the drag fraction, e.g. 60000 * 0.5 = 30000.
        videoViewRef.get()?.seekTo(duration)
    }

    override fun getDuration(): Long {
        return videoViewRef.get()?.duration ?: -1
    }

    override fun getCurrentPlayPosition(): Long {
        return videoViewRef.get()?.currentPosition ?: -1
    }

    override fun setEventListener(listener: PlaybackListener) {
        // A listener already in the list (by equals) is not added again, so it gets each event
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun onError(videoUrl: String?) {
        // play is called before the emptiness check, so a null or empty URL still reaches the view
        // but produces no listener event.
        videoViewRef.get()?.play(videoUrl)

        if (TextUtils.isEmpty(videoUrl)) {
            return
        }
        if (isPrepared()) {
            listeners.forEach { it.onResume() }
        } else {
            listeners.forEach { it.onPause() }
        }
    }

    override fun setScaleType(scaleType: Int) {
        videoViewRef.get()?.setScaleType(scaleType)
    }

    override fun getTargetVideoWidth(): Int {
        return videoWidth
    }

    override fun getTargetVideoHeight(): Int {
        return videoHeight
    }

    override fun isPlaying(): Boolean {
        return paused
    }

    override fun isBuffering(): Boolean {
        return videoViewRef.get()?.isPlaying ?: false
    }

    override fun isPrepared(): Boolean {
        return playing
    }
}
