/*
 * Binds a VideoClip into a list row whose action text sits on an animated background. bindData
 * shows the action area only when the clip has action content, stretches the image to the text's
 * width and starts its frame animation, and unbind stops that animation. The holder is an inner
 * class, built by a new creator object on each call.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.util.ViewUtils
import com.talvetra.framework.cement.CementAdapter

class AnimClipItem(
    clip: VideoClip
) : VideoClipAdapter<AnimClipItem.AnimClipHolder>(clip) {

    override fun getLabel(): String {
        return clip.id
    }


    override fun bindData(holder: AnimClipHolder) {
        super.bindData(holder)

        holder.layout.visibility = View.GONE
        holder.layout.visibility = if (clip.actionContent.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.actionText.text = clip.actionContent
        // Size the animated background to the measured text width plus a small margin
        val textBounds = Rect()
        // getTextBounds returns the tight box around the drawn glyphs, so empty text gives width 0
        // and the image gets only the added margin.
        holder.actionText.paint.getTextBounds(holder.actionText.text.toString(),0, holder.actionText.text.length, textBounds)
        val width = textBounds.width() + ViewUtils.dpToPx(4f)
        val layoutParams = holder.actionImage.layoutParams
        layoutParams.width = width
        // Assigning the params back, rather than only changing them, makes the view request a new
        // layout at the new width.
        holder.actionImage.layoutParams = layoutParams
        (holder.actionImage.background as AnimationDrawable).start()
    }

    override fun unbind(holder: AnimClipHolder) {
        super.unbind(holder)
        (holder.actionImage.background as AnimationDrawable).stop()
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<AnimClipHolder> {
        return object : CementAdapter.IViewHolderCreator<AnimClipHolder> {
            override fun create(view: View): AnimClipHolder {
                return AnimClipHolder(view)
            }
        }
    }

    inner class AnimClipHolder(view: View) : VideoClipAdapter.ClipViewHolder(view) {
        val layout = view.findViewById<View>(R.id.animActionLayout) as FrameLayout
        val actionText= view.findViewById<View>(R.id.animItemAction) as TextView
        val actionImage = view.findViewById<View>(R.id.animItemImg) as ImageView

    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_clip_anim
    }
}
