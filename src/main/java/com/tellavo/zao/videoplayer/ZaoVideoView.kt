package com.tellavo.zao.videoplayer

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import common.app.base.video.NiceUtil
import common.app.base.video.PlayerEventHandler
import common.app.base.video.PlayerEventListener
import common.app.base.video.PlayerStateListener
import common.app.base.video.SurfaceTextureListener
import common.media.player.MediaPlayer
import common.media.player.PlayerFactory
import common.media.player.scale.AspectScaler
import common.media.player.scale.Size
import kotlin.math.max
import kotlin.math.min

/**
 * Hosts a player, its TextureView and an optional VideoController in one container. The container
 * is moved to the activity's content root for full screen.
 */
class ZaoVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    private var player: MediaPlayer? = null
    private var textureView: TextureView? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var container: FrameLayout
    private var videoController: VideoController? = null
    private var onStateChangedListener:
            MediaPlayer.OnStateChangedListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null
    private var playerEventListener:
            MediaPlayer.OnStateChangedListener

    var playListener: PlayListener? = null

    var loop: kotlin.Boolean = true
        set(value) {
            field = value
            player?.setLooping(value)
        }

    /**
     * isPrepared treats state 3 as prepared.
     */
    private var playerState = 1

    private var videoWidth = -1

    private var videoHeight = -1

    private var scaleType = -1

    private val stateListeners = ArrayList<PlayerStateListener>()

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
        // Creates and binds the controller, so it listens to this view from the start.
        setShowController(true)

        // Starts in fit mode, the 4 branch in updateTransform.
        setScaleType(4)

        playerEventListener =
                PlayerEventHandler(
                        this
                )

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

    fun pause() {
        // reset the cached video size so the next transform update is applied
        videoWidth = -1
        videoHeight = -1

        player?.pause()
        for (playerStateListener in stateListeners) {
            playerStateListener.onPause()
        }
    }

    fun removeTextureView() {
        if (textureView != null) {
            container.removeView(textureView)
        }
    }

    fun resume() {
        player?.start()
        for (playerStateListener in stateListeners) {
            playerStateListener.onResume()
        }
    }

    fun release() {
        // Listeners get onPause before onRelease.
        pause()
        player?.release()
        removeTextureView()
        surfaceTexture = null
        for (playerStateListener in stateListeners) {
            playerStateListener.onRelease()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching releases the player and drops the texture view.
        release()
    }

    fun setMute(mute: kotlin.Boolean) {
        player?.setMute(mute)
    }

    fun setOnErrorListener(onErrorListener: MediaPlayer.OnErrorListener) {
        this.onErrorListener = onErrorListener
        val player = player
        // Kept in onErrorListener as well, so a player created later by setDataSource also
        // receives it.
        player?.setOnErrorListener(onErrorListener)
    }

    fun setOnStateChangedListener(listener: MediaPlayer.OnStateChangedListener) {
        onStateChangedListener = listener
    }

    fun setResetResumePos(reset: kotlin.Boolean) {
        videoController?.resetResumePos = reset
    }

    fun setScaleType(scaleType: Int) {
        this.scaleType = scaleType
    }

    fun setShowController(showController: kotlin.Boolean) {
        if (showController) {
            if (videoController == null) {
                videoController =
                        VideoController(
                                context,
                                null
                        )
                container.removeView(videoController)
                container.addView(
                        videoController,
                        LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                )
                videoController!!.bindVideoView(this)
            }
        } else {
            if (videoController != null) {
                container.removeView(videoController)
                videoController = null
            }
        }
    }

    fun addTextureView() {
        textureView = TextureView(context)
        textureView!!.layoutParams =
                LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        textureView!!.surfaceTextureListener = SurfaceTextureListener(this)
        container.removeView(textureView)

        val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        )
        // Index 0 puts the video beneath the controller, so the controls draw on top.
        container.addView(textureView, 0, params)
    }

    fun enterFullScreen() {
        NiceUtil.hideActionBar(context)
        NiceUtil.scanForActivity(context).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val vp = NiceUtil.scanForActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
        // The container is moved, not copied. exitFullScreen moves it back under this view.
        removeView(container)
        vp.addView(
                container,
                LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
    }

    fun exitFullScreen(): Boolean {
        NiceUtil.showActionBar(context)
        NiceUtil.scanForActivity(context).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val vp = NiceUtil.scanForActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
        vp.removeView(container)
        addView(
                container,
                LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        return true
    }

    fun isPrepared(): kotlin.Boolean {
        return player != null && playerState == 3
    }

    fun setDataSource(source: kotlin.String?) {
        // A null or empty source is ignored and the current player stays.
        if (TextUtils.isEmpty(source)) {
            return
        }

        if (player != null) {
            // Only one player at a time: the old one is released before it is replaced.
            release()
        }

        addTextureView()

        player =
                PlayerFactory.create()

        player!!.setOnStateChangedListener(playerEventListener)
        player!!.setEventListener(PlayerEventListener(this))
        if (onErrorListener != null) {
            player!!.setOnErrorListener(onErrorListener)
        }

        // The loop setter reaches only an existing player, so a new one takes the stored flag
        // here.
        player!!.setLooping(loop)

        // SET THE SOURCE
        player!!.setDataSource(source)
    }

    fun seekTo(position: kotlin.Long) {
        player?.seekTo(position)
    }

    fun addStateListener(listener: PlayerStateListener?) {
        // Null is ignored, and a listener is added only once.
        listener ?: return
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    private fun updateTransform(videoWidth: Int, videoHeight: Int) {
        // no scale type set, nothing to do
        if (scaleType == -1) {
            return
        }
        // The same size skips the work. pause resets the cache, so the next call recomputes.
        if (this.videoWidth == videoWidth && this.videoHeight == videoHeight) {
            return
        }
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight

        // nothing to scale without a video size
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }
        val viewSize = Size(width, height)
        val videoSize = Size(videoWidth, videoHeight)
        val aspectScaler = AspectScaler(
                viewSize,
                videoSize
        )

        val scaleMatrix: Matrix?
        when (scaleType) {
            // fit the whole video inside the view
            4 -> {
                // The texture already stretches the video to the view; sx and sy undo that
                // relative to a uniform scale. Example: view 1080x1920, video 1920x1080 gives
                // ratios 0.5625 and 1.778. The scale is 0.5625, so sx = 1 and sy = 0.316.
                val scale = min(
                        viewSize.width / videoSize.width.toFloat(),
                        viewSize.height / videoSize.height.toFloat()
                )
                val sx = scale / (viewSize.width / videoSize.width.toFloat())
                val sy = scale / (viewSize.height / videoSize.height.toFloat())
                scaleMatrix = aspectScaler.scale(
                        sx,
                        sy,
                        4
                )
            }
            // fill the view, cropping the video
            25 -> {
                // Same view and video: fillScale 1.778 gives sx = 3.16 and sy = 1, so the sides
                // are cropped.
                val fillScale = max(
                        viewSize.width / videoSize.width.toFloat(),
                        viewSize.height / videoSize.height.toFloat()
                )
                val sx = fillScale / (viewSize.width / videoSize.width.toFloat())
                val sy = fillScale / (viewSize.height / videoSize.height.toFloat())
                scaleMatrix = aspectScaler.scale(
                        sx,
                        sy,
                        25
                )
            }
            // stretch to the view
            2 -> {
                // Identity factors keep the texture's stretch to the view.
                scaleMatrix = aspectScaler.scale(1f, 1f, 2)
            }
            else -> scaleMatrix = null
        }
        // Other scale types leave the current transform untouched.
        if (scaleMatrix != null && textureView != null) {
            textureView!!.setTransform(scaleMatrix)
        }
    }

    fun handleBackPress(): Boolean {
        return if (videoController != null) {
            // Back is consumed only in full mode. The flag is cleared before the layout is
            // restored.
            if (videoController!!.isFullMode()) {
                videoController!!.fullMode = false
                exitFullScreen()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    fun onPositionChanged(position: Long) {
        // Milliseconds are cut to whole seconds (1999 gives 1), so onProgress fires once per
        // change of second.
        val pos = (position / 1000).toInt()
        if (pos != lastPos) playListener?.onProgress(pos)
        lastPos = pos
    }

    interface PlayListener {
        fun onPrepared()

        fun onProgress(pos: Int)
    }
}
