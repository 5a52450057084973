/*
 * Wraps a player view in a black container that can move between this view and the activity's
 * content root for full screen. setDataSource builds a fresh player inside the container, first
 * releasing any current one, and hands it the stored loop, scale and state-listener settings.
 * Player state changes reach one shared listener, which records the state, fires onPrepared,
 * reports whole-unit progress and forwards the state to an outside listener. release stops and
 * drops the player; it runs on every new source and on window detach.
 */
package com.tellavo.zao.videoplayer

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mm.player.VideoPlayer
import com.mm.player.VideoView

/**
 * Hosts a player view (com.mm.player.VideoView, which owns the player, its TextureView and the
 * scaling) in one container. The container is moved to the activity's content root for full
 * screen.
 */
class ZaoVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Null until setDataSource creates a player, and null again after release.
     */
    private var player: VideoView? = null
    /**
     * Holds the player view; enterFullScreen and exitFullScreen move it between this view and the
     * content root.
     */
    private var container: FrameLayout
    private var showController = false
    /**
     * True while the container sits under the content root; handleBackPress reads it.
     */
    private var fullMode = false
    private var onStateChangedListener: VideoPlayer.OnStateChangedListener? = null
    /**
     * One instance is handed to every player setDataSource creates, so state handling stays the
     * same across sources.
     */
    private var playerEventListener: VideoPlayer.OnStateChangedListener

    var playListener: PlayListener? = null

    /**
     * The stored value is also applied to each new player in setDataSource, so it can be set
     * before a source exists.
     */
    var loop: kotlin.Boolean = true
        set(value) {
            field = value
            player?.setLoopPlay(value)
        }

    /**
     * isPrepared treats the player's prepared and later states as prepared.
     */
    private var playerState = 1

    /**
     * Stored so a later player gets it; init replaces -1 with 4 before any player exists.
     */
    private var scaleType = -1

    /**
     * Notified in insertion order by pause, resume and release.
     */
    private val stateListeners = ArrayList<PlaybackListener>()

    var lastPos = 0

    init {
        container = FrameLayout(context)
        container.setBackgroundColor(Color.BLACK)
        addView(
                container,
                LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        setShowController(true)

        // Starts in fit mode.
        setScaleType(4)

        // playerState is set before the callbacks, so isPrepared already reflects the new state
        // inside onPrepared.
        playerEventListener = VideoPlayer.OnStateChangedListener { state ->
            playerState = state
            if (state == 2) playListener?.onPrepared()
            if (state >= 4) onPositionChanged(currentPosition)
            onStateChangedListener?.onStateChanged(state)
        }

        // no position reported yet
        lastPos = -1
    }

    val currentPosition: kotlin.Long
        get() {
            val player = player
            return player?.currentPosition ?: 0
        }

    val duration: kotlin.Long
        get() {
            val player = player
            return player?.duration ?: 0
        }

    fun isPlaying(): kotlin.Boolean {
        val player = player
        return player?.isPlaying ?: false
    }

    /**
     * Listeners are notified even when there is no player.
     */
    fun pause() {
        player?.pause()
        for (playerStateListener in stateListeners) {
            playerStateListener.onPause()
        }
    }

    fun resume() {
        player?.resume()
        for (playerStateListener in stateListeners) {
            playerStateListener.onResume()
        }
    }

    /**
     * Because pause runs first, listeners get onPause and then onRelease. Resetting playerState to
     * 1 makes isPrepared false until the next player reports.
     */
    fun release() {
        pause()
        player?.stop()
        player?.let { container.removeView(it) }
        player = null
        playerState = 1
        for (playerStateListener in stateListeners) {
            playerStateListener.onRelease()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching releases the player and drops its view.
        release()
    }

    fun setOnStateChangedListener(listener: VideoPlayer.OnStateChangedListener) {
        onStateChangedListener = listener
    }

    fun setScaleType(scaleType: Int) {
        this.scaleType = scaleType
        player?.setScaleType(scaleType)
    }

    /** Only records the wish; this view draws no controls of its own. */
    fun setShowController(showController: kotlin.Boolean) {
        this.showController = showController
    }

    fun enterFullScreen() {
        FullScreenUtils.hideStatusBar(context)
        FullScreenUtils.getActivity(context).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val vp = FullScreenUtils.getActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
        // A view can have only one parent, so the container must leave this view before the
        // content root takes it.
        removeView(container)
        vp.addView(
                container,
                LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        fullMode = true
    }

    /**
     * Always returns true, so handleBackPress reports back as handled whenever full mode was on.
     */
    fun exitFullScreen(): Boolean {
        FullScreenUtils.showStatusBar(context)
        FullScreenUtils.getActivity(context).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val vp = FullScreenUtils.getActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
        vp.removeView(container)
        addView(
                container,
                LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        fullMode = false
        return true
    }

    fun isPrepared(): kotlin.Boolean {
        // Example: state 3 with a player gives true; state 6 or a null player gives false.
        return player != null && playerState >= 2 && playerState != 6
    }

    fun setDataSource(source: kotlin.String?) {
        // A null or empty source is ignored and any current player keeps playing.
        if (source.isNullOrEmpty()) {
            return
        }

        if (player != null) {
            // Listeners see onPause and onRelease for the old player before the new one is built.
            release()
        }

        val view = VideoView(context)
        // Index 0 keeps the video beneath anything else in the container.
        container.addView(view, 0, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))
        player = view
        // Listener, scale type and loop are applied before play so the new player starts with the
        // current settings.
        view.setOnStateChangedListener(playerEventListener)
        view.setScaleType(scaleType)
        view.setLoopPlay(loop)

        // SET THE SOURCE
        view.play(source)
    }

    fun seekTo(position: kotlin.Long) {
        player?.seekTo(position)
    }

    fun addStateListener(listener: PlaybackListener?) {
        // Null listeners are ignored and a listener already present is not added twice.
        listener ?: return
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    fun handleBackPress(): Boolean {
        // Back is consumed only in full mode.
        return if (fullMode) {
            exitFullScreen()
        } else {
            false
        }
    }

    fun onPositionChanged(position: Long) {
        // Integer division truncates: 2999 gives 2 and 3000 gives 3. Because lastPos starts at -1,
        // the first report, even 0, always fires onProgress; repeats within the same unit do not.
        val pos = (position / 1000).toInt()
        if (pos != lastPos) playListener?.onProgress(pos)
        lastPos = pos
    }

    interface PlayListener {
        fun onPrepared()

        fun onProgress(pos: Int)
    }
}
