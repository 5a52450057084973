/*
 * Extends the video-making page with a guide animation that slides the second child of fl_root up
 * and back down, shaped by GuideInterpolator. Each setter stores its value in a field and also in
 * the fragment arguments, and onCreate reads the arguments back, so settings survive re-creation.
 * savePositionAndPause starts a run, onAnimationUpdate moves the view on each frame, and
 * animatorListener reports start, cancel and end to a GuideListener found by clearFace.
 * setGuideEnabled(false) cancels a running guide and blocks later runs, and video completion
 * during a run cancels it.
 */
package com.tellavo.zao.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import kotlin.math.cos

class GuideMakeVideoFragment : MakeVideoFragmentV2(), ValueAnimator.AnimatorUpdateListener {
    private var nextCoverUrl: String? = null
    /**
     * Pixel distance the view rises at each peak; the init block replaces the 400 default with the
     * guide_display_height dimension.
     */
    private var guideHeight: Int = 400
    private var guideDuration: Long = 4000
    /**
     * Milliseconds of rest before and after each rise-and-fall, turned into fractions of
     * guideDuration when a run starts.
     */
    private var sectionStartWaiting: Long = 0
    private var sectionEndWaiting: Long = 0
    private lateinit var fragmentRoot: View

    private var animator: ValueAnimator? = null
    /**
     * Number of rise-and-fall cycles per run; it can change only through the "repeat count"
     * argument read in onCreate.
     */
    private var repeatCount: Int = 2

    private lateinit var flRoot: ViewGroup
    private lateinit var ivNextCover: ImageView
    private lateinit var tvGuide: TextView

    private var guideEnabled = true


    /**
     * Runs at construction, before either factory fills arguments, so the guide height is stored
     * through showCollectionCount first.
     */
    init {
        showCollectionCount(AppDirs.getApplication().resources.getDimensionPixelSize(R.dimen.guide_display_height))
    }

    companion object Factory {
        @JvmField
        val factory = object : MakeVideoFragmentV2.Creator() {
            override fun newInstance(clip: VideoClip?, source: String?, logMap: String?, info: String?,
                                     categoryId: String?, autoPlay: Boolean): MakeVideoFragmentV2 {
                return GuideMakeVideoFragment().apply { fillArguments(clip, source, logMap, info, categoryId, autoPlay) }
            }
        }

        fun create(
            videoClip: VideoClip?,
            joinCode: String?,
            makeContent: String?,
            videoTitle: String?,
            source: String?,
            isMagicVideo: Boolean
        ): GuideMakeVideoFragment {
            val fragment = GuideMakeVideoFragment()
            fragment.updateArguments(
                videoClip,
                joinCode,
                makeContent,
                videoTitle,
                source,
                isMagicVideo
            )
            return fragment
        }
    }

    /**
     * Must be called after initViews, since ivNextCover is a lateinit set only there.
     */
    fun setNextCover(url: String) {
        this.nextCoverUrl = url
        val imageLoader = ImageLoader.fromUrl(url)

        imageLoader.into(ivNextCover)

        (arguments ?: Bundle()).apply {
            putString("next cover", url)
            arguments = this
        }
    }

    fun setGuideDuration(duration: Long) {
        this.guideDuration = duration
        (arguments ?: Bundle()).apply {
            putLong("guide duration", duration)
            arguments = this
        }
    }

    fun setSectionWaiting(startWaiting: Long, endWaiting: Long) {
        sectionStartWaiting = startWaiting
        sectionEndWaiting = endWaiting
        (arguments ?: Bundle()).apply {
            putLong("section start waiting", startWaiting)
            putLong("section end waiting", endWaiting)
            arguments = this
        }
    }

    fun showCollectionCount(guideHeight: Int) {
        this.guideHeight = guideHeight
        (arguments ?: Bundle()).apply {
            putInt("guide height", guideHeight)
            arguments = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            nextCoverUrl = it.getString("next cover")
            // Defaults match the field initial values: 4000 ms, no waiting, 400 px and 2 repeats.
            guideDuration = it.getLong("guide duration", 4E3.toLong())
            sectionStartWaiting = it.getLong("section start waiting", 0)
            sectionEndWaiting = it.getLong("section end waiting", 0)
            guideHeight = it.getInt("guide height", 400)
            repeatCount = it.getInt("repeat count", 2)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_guide_make_video

    override fun initViews(contentView: View) {
        super.initViews(contentView)

        flRoot = contentView.findViewById(R.id.fl_root)
        ivNextCover = contentView.findViewById(R.id.iv_guide_cover)
        tvGuide = contentView.findViewById(R.id.tv_guide)

        // The moving view is the layout's second child of fl_root, so reordering that layout
        // changes what slides.
        fragmentRoot = flRoot.getChildAt(1)

        nextCoverUrl?.let {
            val imageLoader = ImageLoader.fromUrl(it)

            imageLoader.into(ivNextCover)
        }
        // When playback completes while a guide runs, setupAnimators cancels it, and
        // animatorListener then resets the offset and reports the cancel.
        videoView?.addVideoListener(object : ZaoVideoViewV2.VideoViewListener() {
            override fun onCompleted() {
                val isRunning = updateCascadingState()
                if (isRunning) {
                    setupAnimators()
                }
            }
        })
    }

    /** A guide turned off (by a touch that took over the pager) does not run again. */
    fun isGuideFinished(): Boolean = !guideEnabled

    fun setGuideEnabled(enable: Boolean) {
        this.guideEnabled = enable
        // Cancelling fires animatorListener, which sets translationY to 0 and calls onGuideCancel.
        if (!enable && animator?.isRunning == true) {
            animator?.cancel()
        }
    }

    fun savePositionAndPause() {
        if (!guideEnabled) return

        // The old animator loses animatorListener first, so cancelling it does not reset the
        // offset or send callbacks; onGuideCancel is sent by hand instead.
        animator?.removeListener(animatorListener)
        if (animator?.isRunning == true) {
            clearFace()?.onGuideCancel()
            animator?.cancel()
        }

        // E.g. 400 ms of waiting in a 4000 ms guide gives 0.1.
        val startPercentage = sectionStartWaiting.toFloat() / guideDuration
        val endPercentage = sectionEndWaiting.toFloat() / guideDuration
        // The animated value runs from 0 to guideHeight and is shaped by GuideInterpolator, which
        // returns 0 at both ends, so each run starts and finishes at rest.
        animator = ValueAnimator.ofInt(0, guideHeight)
        animator?.run {
            interpolator = GuideInterpolator(repeatCount, startPercentage, endPercentage)
            duration = guideDuration
            addUpdateListener(this@GuideMakeVideoFragment)
            addListener(animatorListener)
            start()
        }
    }

    fun updateCascadingState(): Boolean {
        return animator?.isRunning ?: false
    }

    /**
     * Returns the offset read before the cancel; the cancel itself resets translationY to 0
     * through animatorListener.
     */
    fun setupAnimators(): Float {
        val currentY = fragmentRoot.translationY
        animator?.cancel()

        return currentY
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.let {
            val value = it.animatedValue as Int

            // Negated so the view moves up by the animated pixel count.
            fragmentRoot.translationY = -value.toFloat()
        }
    }

    fun clearFace(): GuideListener? {
        // When a parent fragment exists only it is checked, so the activity is consulted only for
        // a fragment attached directly to it.
        parentFragment?.let {
            if (it is GuideListener) return it
            return null
        }

        activity?.let {
            if (it is GuideListener) return it
            return null
        }

        return null
    }

    private val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
            super.onAnimationStart(animation)
            clearFace()?.onGuideStart()
        }

        // Android calls onAnimationEnd after onAnimationCancel, so a cancelled run reports both
        // onGuideCancel and onGuideEnd.
        override fun onAnimationCancel(animation: Animator?) {
            super.onAnimationCancel(animation)
            fragmentRoot.translationY = 0f
            clearFace()?.onGuideCancel()
        }

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            clearFace()?.onGuideEnd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel comes before removeListener so animatorListener still resets the offset and
        // reports the cancel.
        animator?.cancel()
        animator?.removeListener(animatorListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class GuideInterpolator(count: Int, startPercentage: Float, endPercentage: Float) :
        TimeInterpolator {

        private val segmentLength: Float
        private val startFraction: Float
        private val endFraction: Float

        init {
            this.startFraction = startPercentage
            this.endFraction = endPercentage

            // Time splits into, per cycle, a start wait, a rise, a fall and an end wait; e.g.
            // count 2 with waits 0.1 gives segments of (1 - 0.4) / 2 / 2 = 0.15, so the view rises
            // over 0.1–0.25, falls over 0.25–0.4, rests until 0.6, rises to 0.75 and falls to 0.9.
            segmentLength = (1 - (startPercentage + endPercentage) * count) / count / 2
        }

        override fun getInterpolation(input: Float): Float {
            if (input < startFraction) {
                return 0f
            }

            if (input > 1 - endFraction) {
                return 0f
            }

            // Each loop pass strips one cycle's rise, fall and waits from the elapsed time; index
            // counts segments entered, so odd means rising and even means falling.
            var value = input - startFraction
            var index = 0
            while (value >= 0) {
                // rising length
                value -= segmentLength
                ++index
                if (value < 0) break

                // falling length
                value -= segmentLength
                ++index
                if (value < 0) break

                if (value < endFraction) return 0f

                value -= endFraction
                if (value < startFraction) return 0f
                value -= startFraction
            }

            // value is negative inside the current segment, so fraction is how far into it input
            // lies; e.g. input 0.3 in the 0.15 example stops in the fall with fraction 1/3.
            val fraction = (value + segmentLength) / segmentLength
            val x = if (((index - 1) % 2) == 0) fraction else (1 - fraction)
            // (1 - cos(πx)) / 2 eases from 0 to 1; the falling example has x = 2/3, giving 0.75,
            // which lifts a 400 px guide by 300 px.
            return ((cos(Math.PI * (x + 1)) / 2.0f) + 0.5f).toFloat()

        }
    }

    interface GuideListener {
        fun onGuideStart()
        fun onGuideCancel()
        fun onGuideEnd()
    }
}
