/*
 * Shows a bottom sheet that cannot be cancelled while a make request waits in a queue, with a
 * spinning icon, the queue position and an estimated wait. The constructor stores the values in
 * the arguments bundle and the getters read them back. initViews binds the views, onDialogReady
 * starts the animation and fills the texts, and onViewCreatedExtra wires the buttons.
 * showQueueInfo is public, so new values can be shown while the sheet is open.
 */
package com.tellavo.zao.common.view

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.ViewUtils

class MakeQueueDialogFragment() : RoundBottomSheetDialogFrag() {

    /**
     * Set only by the secondary constructor; calls use ?., so a missing listener makes give up do
     * nothing.
     */
    private var listener: QueueListener? = null

    constructor(waitSeconds: Int, queuePosition: Int, showCloseButton: Boolean, listener: QueueListener) : this() {
        arguments = Bundle().apply {
            putInt("wait seconds", waitSeconds)
            putInt("queue position", queuePosition)
            putBoolean("show close", showCloseButton)
        }
        this.listener = listener
    }

    /**
     * Each getter reads the bundle on every access. A missing key yields the Bundle default of 0
     * or false, and missing arguments throw.
     */
    private val waitSeconds: Int get() = arguments!!.getInt("wait seconds")
    private val queuePosition: Int get() = arguments!!.getInt("queue position")
    private val showCloseButton: Boolean get() = arguments!!.getBoolean("show close")

    /**
     * Assigned in initViews; touching any of them earlier throws, so showQueueInfo and the click
     * wiring depend on initViews having run.
     */
    private lateinit var queueImageView: ImageView
    private lateinit var queuePositionView: TextView
    private lateinit var queueTimeView: TextView
    private lateinit var giveUpView: TextView
    private lateinit var closeView: TextView

    private var queueAnimation: Animation? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_make_queue
    }

    override fun isHideable(): Boolean {
        return false
    }

    protected override fun initViews() {
        queueImageView = findView(R.id.iv_queue_icon) as ImageView
        queuePositionView = findView(R.id.tv_queue_position) as TextView
        queueTimeView = findView(R.id.tv_queue_time) as TextView
        giveUpView = findView(R.id.tv_give_up) as TextView
        closeView = findView(R.id.tv_close) as TextView

        if (showCloseButton) {
            closeView.visibility = View.VISIBLE
        } else {
            closeView.visibility = View.GONE
        }

        // With both flags off, neither an outside tap nor back closes the sheet, which leaves the
        // close button, when shown, as the way out.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }

    override fun onDialogReady() {
        queueAnimation = ViewUtils.createRotateAnimation()
        queueImageView.startAnimation(queueAnimation)

        showQueueInfo(waitSeconds, queuePosition)
    }

    fun showQueueInfo(waitSeconds: Int, queuePosition: Int) {
        val queuePositionText = queuePosition.toString()
        val queuePositionBuilder = "当前排队位置\n" + queuePositionText + "位"
        val spannableStringBuilder = SpannableStringBuilder(queuePositionBuilder)
        // The prefix holds no digits, so the first match is the number itself, and that range gets
        // the accent color and a 32dp size.
        val startIndex = queuePositionBuilder.indexOf(queuePositionText)
        spannableStringBuilder.setSpan(
                ForegroundColorSpan(
                        ViewUtils.getColorById(
                                R.color.colorAccent
                        )
                ), startIndex, startIndex + queuePositionText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(32, true), startIndex, startIndex + queuePositionText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        queuePositionView.text = spannableStringBuilder

        val waitTimes: Array<String> = formatWaitTime(waitSeconds)
        val queueTimeText = "预计需要\n" + waitTimes[0]
        val queueTimeSpannable = SpannableStringBuilder(queueTimeText)
        // Locates the bare number inside the formatted wait text. For example, 150 seconds gives
        // the minute text for 2 plus the string 2, so only the 2 is styled.
        val waitTimesIndex = queueTimeText.indexOf(waitTimes[1])
        queueTimeSpannable.setSpan(
                ForegroundColorSpan(
                        ViewUtils.getColorById(
                                R.color.colorAccent
                        )
                ), waitTimesIndex, waitTimesIndex + waitTimes[1].length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        queueTimeSpannable.setSpan(
                AbsoluteSizeSpan(32, true), waitTimesIndex, waitTimesIndex + waitTimes[1].length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        queueTimeView.text = queueTimeSpannable
    }

    override fun onViewCreatedExtra() {
        closeView.setOnClickListener {
            dismissDialog()

        }

        // Give up only notifies the listener; the sheet stays open unless the listener closes it.
        giveUpView.setOnClickListener {
            listener?.onGiveUp()
        }
    }

    // Returns the display text and the number inside it that gets highlighted.
    private fun formatWaitTime(waitSeconds: Int): Array<String> {
        // Whole minutes win and leftover seconds are dropped, so 150 gives 2 minutes and 45 gives
        // 45 seconds. Zero or negative input has no positive minute and lands in the seconds
        // branch, where it is clamped: -30 leaves a remainder of -30, which is shown as 1.
        var split = waitSeconds % 60
        val minute = waitSeconds / 60
        if (minute > 0) {
            return arrayOf("%d分钟".format(minute), minute.toString())
        } else {
            if (split <= 0) split = 1
            return arrayOf("%d秒".format(split), split.toString())
        }
    }

    override fun onDetach() {
        // Cancels the rotation started in onDialogReady and clears the reference, so a repeated
        // detach does nothing.
        queueAnimation?.let {
            it.cancel()
            queueAnimation = null
        }
        super.onDetach()
    }

    interface QueueListener {
        fun onGiveUp()
    }
}
