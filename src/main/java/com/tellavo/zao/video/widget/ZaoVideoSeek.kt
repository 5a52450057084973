/*
 * Shows a video's played and total time above a thin progress bar and turns horizontal drags
 * across the whole view into seek events. Setting totalDuration or curPlayedDuration updates its
 * time label and recomputes the bar fraction from both values, so the bar reflects whichever was
 * set last. A drag passes through onTouch, startDrag, updateDragProgress and endDrag. Those steps
 * toggle draggingMode, which enlarges the time text and switches the bar's mode, show or hide the
 * time labels, and forward the fraction to seekListener.
 */
package com.tellavo.zao.video.widget

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.util.ViewUtils
import com.growingio.android.sdk.autoburry.VdsAgent

import kotlin.math.abs
import kotlin.math.max

/**
 * 带可拖动进度条的播放进度view
 */
class ZaoVideoSeek @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    companion object {
        /**
         * Log tag used when time formatting fails.
         */
        private const val TAG = "ZaoVideoSeek"
    }

    // 默认以毫秒计数
    var totalDuration: Long = -1L
        set(value) {
            // Negative values are stored as 0, so -1 only means never set; the bar fraction is
            // played over total, e.g. 30000 of 120000 ms gives 0.25.
            val realValue = max(0L, value)
            if (field != realValue) {
                field = realValue
                findViewById<TextView>(R.id.tvTotalDuration)?.text = formatTime(realValue)
                findViewById<VideoProgressBar>(R.id.playProgress)?.progress =
                    (curPlayedDuration.toDouble() / realValue).toFloat()
            }
        }

    // 默认以毫秒计数
    var curPlayedDuration: Long = -1L
        set(value) {
            // Clamped to 0 like totalDuration; the label shows whole seconds, e.g. 75500 ms
            // becomes 01:15.
            val realValue = max(0L, value)
            if (field != realValue) {
                field = realValue
                findViewById<TextView>(R.id.tvPlayDuration)?.text = formatTime(realValue)
                findViewById<VideoProgressBar>(R.id.playProgress)?.progress =
                    (realValue.toDouble() / totalDuration).toFloat()
            }
        }

    /**
     * Receives the drag start, the clamped fraction on each move past the touch slop, and the
     * final fraction on release or cancel.
     */
    var seekListener: SeekListener? = null

    /**
     * Pixel size of all three time labels outside dragging mode; changing it re-applies the text
     * style at once.
     */
    var normalTextSize: Int =
        ViewUtils.dpToPx(context, 16f)
        set(value) {
            if (field != value) {
                field = value
                this.refreshTextStyle()
            }
        }

    /**
     * Pixel size of the same three labels while dragging.
     */
    var draggingTextSize: Int =
        ViewUtils.dpToPx(context, 40f)
        set(value) {
            if (field != value) {
                field = value
                this.refreshTextStyle()
            }
        }

    /**
     * The shadow fields are read only by refreshTextStyle, so values from XML appear the next time
     * a text size or draggingMode changes.
     */
    private var shadowRadius: Int = ViewUtils.dpToPx(context, 4f)

    private var shadowColor: Int = ContextCompat.getColor(context, R.color.duration_shadow_color)
    private var shadowDx = 0
    private var shadowDy = 0

    /**
     * Top margin of the progress bar in pixels, written straight into its layout params, so the
     * layout must already be inflated.
     */
    var areaMargin: Int =
        ViewUtils.dpToPx(context, 40f)
        set(value) {
            if (field != value) {
                field = value
                findViewById<VideoProgressBar>(R.id.playProgress)?.let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = field
                    it.layoutParams = params
                }
            }
        }

    /**
     * Switches the labels between normal and dragging size and passes the mode on to the progress
     * bar.
     */
    var draggingMode = false
        set(value) {
            if (field != value) {
                field = value
                this.refreshTextStyle()
                findViewById<VideoProgressBar>(R.id.playProgress)?.draggingMode = value
            }
        }

    /**
     * Attaches or removes this view as its own touch listener; while true, onInterceptTouchEvent
     * also keeps touches from the children.
     */
    var seekable = true
        set(value) {
            if (field != value) {
                field = value
                setOnTouchListener(if (field) this else null)
            }
        }

    /**
     * X of the last ACTION_DOWN, against which the drag distance is measured.
     */
    private var touchStartX = 0f
    /**
     * True once a gesture has moved past the slop; reset on each ACTION_DOWN.
     */
    private var dragging = false

    init {
        // Inflated before the attributes are read because the setters below look up child views.
        LayoutInflater.from(context).inflate(R.layout.view_zao_video_seek, this, true)
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(
                    it,
                    R.styleable.ZaoVideoSeek
                )
            // Each attribute is applied only when present in XML; otherwise the field
            // initializer's value stays.
            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_normalTextSize)) {
                normalTextSize =
                    typedArray.getDimensionPixelSize(R.styleable.ZaoVideoSeek_zvs_normalTextSize, 0)
            }
            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_draggingTextSize)) {
                draggingTextSize =
                    typedArray.getDimensionPixelSize(
                        R.styleable.ZaoVideoSeek_zvs_draggingTextSize,
                        0
                    )
            }
            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_shadowRadius)) {
                shadowRadius =
                    typedArray.getDimensionPixelSize(R.styleable.ZaoVideoSeek_zvs_shadowRadius, 0)
            }

            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_shadowColor)) {
                shadowColor = typedArray.getColor(R.styleable.ZaoVideoSeek_zvs_shadowColor, 0)
            }

            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_areaMargin)) {
                areaMargin = typedArray.getDimensionPixelSize(R.styleable.ZaoVideoSeek_zvs_areaMargin, 0)
            }

            // Colors and widths go straight to the progress bar instead of fields of this view.
            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_cacheProgressColor)) {
                findViewById<VideoProgressBar>(R.id.playProgress)?.cacheProgressColor =
                    typedArray.getColor(
                        R.styleable.ZaoVideoSeek_zvs_cacheProgressColor,
                        -1
                    )
            }
            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_playProgressColor)) {
                findViewById<VideoProgressBar>(R.id.playProgress)?.playProgressColor =
                    typedArray.getColor(
                        R.styleable.ZaoVideoSeek_zvs_playProgressColor,
                        -1
                    )
            }

            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_playWidth)) {
                findViewById<VideoProgressBar>(R.id.playProgress)?.playWidth =
                    typedArray.getDimensionPixelSize(R.styleable.ZaoVideoSeek_zvs_playWidth, -1)
            }

            if (typedArray.hasValue(R.styleable.ZaoVideoSeek_zvs_draggingWidth)) {
                findViewById<VideoProgressBar>(R.id.playProgress)?.draggingWidth =
                    typedArray.getDimensionPixelSize(
                        R.styleable.ZaoVideoSeek_zvs_draggingWidth,
                        -1
                    )
            }
            // Returns the TypedArray for reuse; it must not be read after this.
            typedArray.recycle()
        }

        // seekable starts true and its setter runs only on a change, so the listener is attached
        // here explicitly.
        if (this.seekable) {
            setOnTouchListener(this)
        }
    }

    /**
     * Showing is skipped until both durations have been set at least once, since they start at -1
     * and the setters clamp to 0; hiding uses GONE, so the labels take no space.
     */
    fun setDurationVisible(visible: Boolean) {

        val content = this.findViewById<LinearLayout>(R.id.durationContent) ?: return

        if (visible) {
            if (content.visibility != View.VISIBLE
                && totalDuration >= 0
                && curPlayedDuration >= 0
            ) {
                content.visibility = View.VISIBLE
                // Reports the visibility change to VdsAgent alongside the real change.
                VdsAgent.onSetViewVisibility(content, View.VISIBLE)
            }
        } else {
            if (content.visibility != View.GONE) {
                content.visibility = View.GONE
                VdsAgent.onSetViewVisibility(content, View.GONE)
            }
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
     */
    fun setProgressVisible(visible: Boolean) {

        this.findViewById<VideoProgressBar>(R.id.playProgress)?.let {
            val visibility = if (visible) View.VISIBLE else View.INVISIBLE
            it.visibility = visibility
            VdsAgent.onSetViewVisibility(it, visibility)
        }
    }

    fun setProgressColor(color: Int) {

        this.findViewById<VideoProgressBar>(R.id.playProgress)?.playProgressColor = color
    }

    /**
     * Changes only the bar's mode; draggingMode and the text sizes stay as they are.
     */
    fun setProgressDraggingMode(isDragging: Boolean) {
        this.findViewById<VideoProgressBar>(R.id.playProgress)?.draggingMode = isDragging
    }

    /**
     * Both branches set size and shadow on the three labels; only the size source differs.
     */
    private fun refreshTextStyle() {
        if (this.draggingMode) {
            this.findViewById<TextView>(R.id.tvPlayDuration)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, draggingTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvPlayDuration)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )

            this.findViewById<TextView>(R.id.tvSlash)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, draggingTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvSlash)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )

            this.findViewById<TextView>(R.id.tvTotalDuration)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, draggingTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvTotalDuration)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )
        } else {

            this.findViewById<TextView>(R.id.tvPlayDuration)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvPlayDuration)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )

            this.findViewById<TextView>(R.id.tvSlash)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvSlash)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )

            this.findViewById<TextView>(R.id.tvTotalDuration)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize.toFloat())
            this.findViewById<TextView>(R.id.tvTotalDuration)?.setShadowLayer(
                shadowRadius.toFloat(),
                shadowDx.toFloat(),
                shadowDy.toFloat(),
                shadowColor
            )
        }
    }

    /**
     * When seekable, every gesture is taken from the child views and handled by onTouch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (seekable) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Stops ancestors from intercepting, so a scrolling parent cannot take over a horizontal
        // drag.
        parent.requestDisallowInterceptTouchEvent(true)
        val x = event.x
        var handled = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = x
                dragging = false
                handled = true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(x - touchStartX)
                // A drag starts only once horizontal movement reaches the system touch slop, e.g.
                // with a slop of 16 px, a finger at 110 px after going down at 100 px still counts
                // as a tap.
                if (!dragging) {
                    val configuration = ViewConfiguration.get(context)
                    if (dx >= configuration.scaledTouchSlop) {
                        dragging = true
                        startDrag()
                    }
                }
                if (dragging) {
                    handled = false
                    // The fraction is x over the view width, so the whole width of this view maps
                    // onto the video.
                    updateDragProgress(clampRatio(x / width))
                }
            }
            // A tap that never passed the slop returns false on release and fires no seek
            // callbacks.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    handled = true
                    // Release or cancel hides the time labels again and restores the normal text
                    // size.
                    endDrag(clampRatio(x / width))
                }
            }
        }
        return handled
    }

    private fun startDrag() {
        this.setDurationVisible(true)
        this.draggingMode = true
        this.seekListener?.onSeekStart()
    }

    private fun updateDragProgress(ratio: Float) {
        // E.g. totalDuration 120000 ms and ratio 0.5 give 60000 ms, shown as 01:00.
        this.curPlayedDuration = (this.totalDuration * ratio).toLong()
        this.seekListener?.onSeekProgress(ratio)
    }

    private fun endDrag(ratio: Float) {
        this.setDurationVisible(false)
        this.draggingMode = false
        this.seekListener?.onSeekEnd(ratio)
    }

    /**
     * Converts to whole seconds before formatting, so fractions of a second are dropped; on any
     * exception it logs through MDLog and shows 00:00.
     */
    private fun formatTime(milliSeconds: Long): String {
        return try {
            DateUtils.formatElapsedTime(milliSeconds / 1000)
        } catch (e: Exception) {
            MDLog.printErrStackTrace(
                TAG,
                e
            )
            "00:00"
        }
    }

    // 限制在 [0, 0.99] 之间
    private fun clampRatio(ratio: Float): Float {
        // E.g. x of 500 on a 400 px wide view gives 1.25, returned as 0.99, so even the far edge
        // stays just short of the end.
        return if (ratio <= 0) {
            0f
        } else if (ratio >= 0.99f) {
            0.99f
        } else {
            ratio
        }
    }
}
