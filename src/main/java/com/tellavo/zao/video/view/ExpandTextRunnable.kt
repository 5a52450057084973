/*
 * Stores the collapsed intro height, measures the expanded height on first use, then sets the
 * intro's line limit and has the fragment set up its animators.
 */
package com.tellavo.zao.video.view

import android.widget.TextView

internal class ExpandTextRunnable(
        private val measureView: TextView,
        private val toggleView: TextView,
        private val introView: TextView,
        private val isMultiLine: Boolean,
        private val owner: TextVisibilityRunnable
) : Runnable {

    override fun run() {
        owner.fragment.collapsedHeight = measureView.height + toggleView.height
        val fragment = owner.fragment
        val expandedHeight = fragment.expandedHeight
        // A negative expandedHeight means it is not yet known. The intro is forced to one line and
        // its height is read in a posted runnable before the line limit is reset.
        if (expandedHeight < 0) {
            introView.maxLines = 1
            introView.post(Runnable {
                owner.fragment.expandedHeight = introView.height
                // Multi-line text shows up to 10 lines only while expanded; anything else gets one
                // line.
                introView.maxLines = if (isMultiLine && owner.fragment.isExpanded)
                    10
                else 1
                owner.fragment.invokeSetupAnimators()
            })
        } else {
            introView.maxLines = if (isMultiLine && fragment.isExpanded)
                10
            else 1
            fragment.invokeSetupAnimators()
        }
    }
}
