/*
 * An ImageView showing a fixed loading icon that spins while loading and is hidden otherwise;
 * toggleLoading drives both its visibility and the animation.
 */
package com.tellavo.zao.ui.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.tellavo.zao.R

class LoadingView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {

    init {
        setImageResource(R.mipmap.ic_loading)
    }

    fun toggleLoading(loading: Boolean) {
        if (loading) {
            visibility = View.VISIBLE
            // A fresh animation is loaded and started on every call with true.
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_ic_loading))
        } else {
            clearAnimation()
            visibility = View.GONE
        }
    }
}
