/*
 * Plays one video clip inside a host activity, starting and stopping it from lifecycle and
 * visibility changes and reporting play statistics. bindClip stores the clip and page index in the
 * arguments, onCreate reads the clip back, and initViews wires the video view's listeners before
 * applying the clip. Playback starts only when the fragment is both resumed and user visible,
 * through onResume, setUserVisibleHint or applyClip. Pausing or becoming invisible saves the
 * position and stops, and that position is restored once the player reports state 5 while resumed.
 * Flags such as sourceLoaded, effectiveViewReported and durationReported guard one-time work, and
 * a task tagged with TAG_LOGEFF plus hashCode reports an effective view after a configurable
 * delay.
 */
package com.tellavo.zao.video.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.util.VideoStatUtil
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.mm.player.PreloadManager
import com.mm.player.VideoPlayer
import com.mm.util.thread.MainThreadExecutor
import java.util.HashMap

/**
 * Open, so subclasses can override clip, applyClip and the view cache hooks.
 */
open class VideoPlayFragment : BaseFragment() {

    protected var videoView: ZaoVideoViewV2? = null

    open var clip: VideoClip? = null
    private var playUrl: String? = null

    /**
     * Incremented on each counted completion and passed to logPlayCount, so the first counted
     * completion logs 1.
     */
    protected var pageIndex = 0
    /*
     *播放资源加载完毕
     * */
    private var sourceLoaded = false
    /*
     *总时长是否上传过
     * */

    // 视频时长是否上传过 true表示上传过
    private var durationReported = false
    /*
     *用户是否可见
     * */

    // user visible
    private var userVisible = false

    // resume flag
    private var resumed = false

    // bind clip only once
    private var clipApplied = false
    /*
     *有效播放上报
     * */

    private var effectiveViewReported = false
    /*
     *视频素材的id
     * */

    private var clipId = ""
    /*
     *准备后端 跳转位置
     * */

    protected var resumePosition = -1L
    /*
     * 上传有效播放的延时
     * */

    private var effectiveViewDelaySeconds: Int = 3

    /**
     * Same memoization as the activity's cache, but it is cleared in onDestroyView because the
     * root view changes.
     */
    private var viewCache = HashMap<Int, View?>()


    /**
     * Implemented by the host activity; the listener getter returns the activity only when it
     * implements this interface.
     */
    interface PlaybackListener {
        fun onPrevious()
        fun onNext()
    }


    /**
     * Reuses the existing arguments bundle so other keys survive; a null clip leaves any earlier
     * KEY_DATA in place and only the index is overwritten.
     */
    fun bindClip(index: Int, clip: VideoClip?) {
        var arguments = arguments
        if (arguments == null) {
            arguments = Bundle()
        }
        if (clip != null) {
            arguments.putParcelable(KEY_DATA, clip)
        }

        arguments.putInt(KEY_PAGE_INDEX, index)
        setArguments(arguments)
    }


    companion object Factory {
        private const val KEY_DATA = "key_data"
        private const val KEY_PAGE_INDEX = "key_page_index"
        private const val TAG_LOGEFF = "logeff"
    }

    /**
     * The clip comes from arguments rather than savedInstanceState; the effective-view delay is
     * read from app storage and defaults to 3 seconds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            clip = args.getParcelable(KEY_DATA)
            playUrl = clip?.playUrl
        }
        effectiveViewDelaySeconds = KvStorage.getAppInt("200_effective_view_video", 3)
    }

    /**
     * The clip is saved under the same key bindClip uses.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (clip != null) {
            outState.putParcelable(KEY_DATA, clip)
        }
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_play
    }

    /**
     * Reports at most once per fragment instance, since effectiveViewReported is only ever set to
     * true; it is called from completion and from the delayed task.
     */
    fun reportEffectiveView() {
        //有效播放上传
        if (!effectiveViewReported && clip != null) {
            VideoStatUtil.logEffectiveView(clip?.id)
            effectiveViewReported = true
        }
    }

    protected override fun initViews(contentView: View) {
        videoView = findView(R.id.zao_video_view) as ZaoVideoViewV2?

        videoView!!.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                if (videoView!!.isPrepared()) {
                    if (videoView!!.isPlaying()) {
                        videoView!!.onStart()
                    } else {
                        videoView!!.onPause3()
                    }
                }
            }
        })

        videoView!!.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    5 -> {
                        // Seeks only while resumed and only when a position above 0 was saved by
                        // savePositionAndStop.
                        if (resumePosition > 0 && isPageResumed()) {
                            // seek back to the saved position
                            videoView!!.onProgress(resumePosition)
                            // Reset to -1 so a later state 5 report does not seek back again.
                            resumePosition = -1
                        }
                    }
                }
            }
        })
        videoView!!.setPlayerCallback(object : ZaoVideoViewV2.PlayerCallback {
            override fun onPrevious() {
                // 切换上一个
                if (listener != null) {
                    listener!!.onPrevious()
                }
            }

            override fun onNext() {
                // 切换下一个
                if (listener != null) {
                    listener!!.onNext()
                }
            }

            // Tells the host activity the clip finished, counts the play when the host allows it,
            // and marks the duration as reported so onPause logs the full length.
            override fun onCompletion() {
                val activity = getActivity()
                var act : MakeVideoActivityV2?  = null
                if (activity is MakeVideoActivityV2 && activity != null) {
                    act = activity
                    act?.onClipCompleted(clip!!.id)
                }
                if (act != null && act.shouldCountPlay()) {
                    pageIndex++
                    VideoStatUtil.logPlayCount(clip!!.id, pageIndex)
                }
                durationReported = true

                reportEffectiveView()
            }

            // Errors and stops are passed to the view only while the page is visible, so
            // off-screen pages stay silent.
            override fun onPlayError() {
                if (isUserVisible()) {
                    videoView?.onError(playUrl)
                }
            }

            override fun onPlayStopped() {
                if (isUserVisible()) {
                    videoView?.onError(playUrl)
                }
            }
        })

        bindCurrentClip()
    }

    /**
     * Runs only with a clip, a non-empty url and no source loaded yet; it cancels any preload of
     * the same url before passing it to the view. sourceLoaded blocks repeats until
     * savePositionAndStop clears it.
     */
    fun startPlayback() {
        if (clip != null && !TextUtils.isEmpty(playUrl) && !sourceLoaded) {
            PreloadManager.getInstance().cancelPreload(playUrl)
            videoView!!.onError(playUrl)
            sourceLoaded = true
        }
    }

    /**
     * Stores the current position for the state 5 seek and clears sourceLoaded so the next
     * startPlayback loads the source again.
     */
    private fun savePositionAndStop() {
        resumePosition = videoView!!.getCurrentPlayPosition()

        videoView!!.onStop2()
        sourceLoaded = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        // Also requires visibility, so a resumed but off-screen page does not start.
        if (!sourceLoaded) {
            if (userVisible) {
                startPlayback()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        if (videoView != null) {
            // If the clip completed, the whole duration is logged, for example 30000 ms as 30.
            // Otherwise the current position is logged, so 12500 ms gives 12 and anything under
            // 1000 ms is skipped. An empty clipId means no clip was applied.
            val duration = videoView!!.getDuration()
            if (!TextUtils.isEmpty(clipId) && duration > 0) {
                if (durationReported) {
                    VideoStatUtil.logPlayDuration(clipId, duration / 1000)
                } else {
                    if (videoView!!.getCurrentPlayPosition() / 1000 > 0) {
                        VideoStatUtil.logPlayDuration(clipId, videoView!!.getCurrentPlayPosition() / 1000)
                    }
                }
            }
        }
        // Cancelling the tagged task means leaving before the delay ends drops the pending
        // effective-view report until the page becomes visible again.
        savePositionAndStop()
        //取消打点
        MainThreadExecutor.cancel(TAG_LOGEFF + hashCode())


    }

    /**
     * Stops the player and cancels any preload and pending tasks for this clip's url.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView?.onStop2()
        val url = if (clip != null) clip!!.playUrl else null
        if (url != null && !url.isEmpty()) {
            PreloadManager.getInstance().cancelPreload(url)
            MDLog.i("MakeVideoFrag", "clear preload task %s", url)
        }
        //取消打点
        MainThreadExecutor.cancel(TAG_LOGEFF + hashCode())

        MainThreadExecutor.cancel("makevideo")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // A repeated value returns early, so the delay timer is not restarted and playback is not
        // toggled.
        if (isVisibleToUser == userVisible) {
            super.setUserVisibleHint(isVisibleToUser)
            return
        }
        userVisible = isVisibleToUser
        if (!userVisible) {
            savePositionAndStop()
        } else {
            startPlayback()
        }
        if (isVisibleToUser) {
            //目标页面有效播放上传，要延时一些
            if (!effectiveViewReported) {
                val delay = effectiveViewDelaySeconds
                MainThreadExecutor.cancel(TAG_LOGEFF + hashCode())
                // Any earlier task is cancelled first so only one is pending; the default delay of
                // 3 posts the report after 3000 ms.
                MainThreadExecutor.postDelayed(TAG_LOGEFF + hashCode(), Runnable { reportEffectiveView() }, delay * 1000L)
            }
        } else {
            MainThreadExecutor.cancel(TAG_LOGEFF + hashCode())
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun isPlaying(): Boolean {
        return if(videoView != null) videoView!!.isBuffering() else false
    }

    /**
     * Looked up on every access, so it follows the activity currently attached.
     */
    val listener: PlaybackListener?
        get() {
            val activity = getActivity()
            return if (activity is PlaybackListener) {
                activity
            } else null
        }

    fun bindCurrentClip() {
        val data = clip
        if (data != null) {
            applyClip(data)
        }
    }

    /**
     * Only the first call after each view creation takes effect; onDestroyView resets clipApplied.
     * An existing clip is replaced by data only when its faces are null.
     */
    open fun applyClip(data: VideoClip?) {

        // Only the first call per view takes effect; later clips are ignored.
        if (clipApplied) return
        clipApplied = true
        if (data != null) {
            if (clip != null) {
                if (clip!!.faces == null) {
                    clip = data
                    playUrl = this.clip?.playUrl
                }
            } else {
                clip = data
                playUrl = this.clip?.playUrl
            }

            if (clip != null) {
                // Missing frame sizes fall back to the clip's width and height, so frameWidth 0
                // with width 720 uses 720; the size is applied only when both values are positive.
                var frameWidth = clip!!.frameWidth
                var frameHeight = clip!!.frameHeight

                if (frameWidth <= 0) {
                    frameWidth = clip!!.width
                }

                if (frameHeight <= 0) {
                    frameHeight = clip!!.height
                }

                if (frameWidth > 0 && frameHeight > 0) {
                    videoView!!.setVideoSize(frameWidth, frameHeight)
                }
            }

            // The !! throws if data has a null id.
            clipId = data.id!!
            videoView?.showCover(data.cover)

            // Starts only when resumed and visible with a live activity, the same condition
            // onResume and setUserVisibleHint use.
            if (activity != null && !requireActivity().isFinishing && resumed && userVisible) {
                startPlayback()
            }

        }
    }


    /**
     * Returns null before the root view exists, and that null is not cached.
     */
    open fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache[id] = cached
        }
        return cached
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        // Cleared so the next view hierarchy can apply the clip again in initViews.
        clipApplied = false
    }

    /**
     * Lets subclasses mark the duration as reported, which switches onPause to logging the full
     * length.
     */
    protected fun setDurationReported(reported: Boolean) {
        this.durationReported = reported
    }

    protected fun isUserVisible(): Boolean {
        return this.userVisible
    }

    protected fun isPageResumed(): Boolean {
        return this.resumed
    }
}
