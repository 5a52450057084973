/*
 * Checks the measuring copy's line count to decide whether the intro needs a spread or a fold
 * toggle. It then posts ExpandTextRunnable on the chosen toggle, so heights are read after that
 * view's pending work.
 */
package com.tellavo.zao.video.view

import android.view.View
import com.growingio.android.sdk.autoburry.VdsAgent

internal class TextVisibilityRunnable(
        val fragment: MakeVideoFragmentV2,
        private val value: Int
) : Runnable {

    override fun run() {
        val introTextView = fragment.introView
        val introTextViewCopy = fragment.introMeasure

        // Without both the intro and its measuring copy, nothing is toggled or measured.
        if (introTextView == null || introTextViewCopy == null) {
            return
        }

        // Long text means the measuring copy wraps past one line.
        val isLongText = introTextViewCopy.lineCount > 1

        val spreadTexView = fragment.spreadTv

        spreadTexView?.run {
            // Spread shows only for long text while collapsed, and fold only while expanded, so at
            // most one is visible. Short text hides both.
            val spreadVisibility = if (isLongText && !fragment.isExpanded) View.VISIBLE else View.GONE
            visibility = spreadVisibility
            VdsAgent.onSetViewVisibility(this, spreadVisibility)
        }

        val foldTextView = fragment.foldTv

        foldTextView?.run {
            val foldVisibility = if (isLongText && fragment.isExpanded) View.VISIBLE else View.GONE
            visibility = foldVisibility
            VdsAgent.onSetViewVisibility(this, foldVisibility)
        }

        // The spread view is chosen when visible; otherwise the fold view is used whatever its
        // visibility, and nothing is posted when both are null.
        val finalToggleView = when {
            spreadTexView != null && spreadTexView.visibility == View.VISIBLE -> spreadTexView
            foldTextView != null -> foldTextView
            else -> null
        }

        finalToggleView?.apply {
            post(ExpandTextRunnable(introTextViewCopy, this, introTextView, isLongText, this@TextVisibilityRunnable))
        }
    }

}
