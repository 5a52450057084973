/*
 * Shows a short, full-width toast near the bottom of the screen, drawing the given text on a
 * yellow background with 12dp rounded corners from a custom inflated layout.
 */
package com.tellavo.zao.util.toast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.tellavo.zao.R
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.growingio.android.sdk.autoburry.VdsAgent

object ToastHelper {
    fun show(context: Context, text: String) {
        val toast = Toast(context)
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val view = LayoutInflater.from(context).inflate(R.layout.view_make_toaster, null)
        // The view is inflated without a parent, so its width and height are set here to match the
        // width and wrap the text.
        view.layoutParams = layoutParams
        val textView: TextView = view.findViewById(R.id.tvToaster)
        val background: Drawable =
            DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(12f), Color.parseColor("#FFCE00"))
        textView.background = background
        textView.text = text
        toast.view = view
        toast.setDuration(Toast.LENGTH_SHORT)
        // FILL_HORIZONTAL stretches the toast across the width, and the y offset lifts it 88dp
        // above the bottom edge.
        toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, ViewUtils.dpToPx(88f))
        toast.show()
        VdsAgent.showToast(toast)
    }
}
