/*
 * Rounds a view's background into a pill shape by setting the drawable's corner radius to half the
 * view's height inside its padding, then applying the drawable.
 */
package com.tellavo.zao.video.view

import android.graphics.drawable.GradientDrawable
import com.tellavo.zao.video.widget.CascadingAnimationView

internal class CornerRadiusUpdater(
        private val view: CascadingAnimationView,
        private val drawable: GradientDrawable) : Runnable {

    override fun run() {
        val viewHeight = view.height
        val viewPaddingTop = view.paddingTop
        val viewPaddingBottom = view.paddingBottom

        // Integer division, e.g. height 101 with top and bottom padding 10 each gives 81 / 2 = 40.
        val radius = (viewHeight - viewPaddingTop - viewPaddingBottom) / 2

        drawable.cornerRadius = radius.toFloat()
        view.background = drawable
    }
}
