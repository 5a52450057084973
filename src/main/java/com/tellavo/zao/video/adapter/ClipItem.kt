/*
 * Binds a VideoClip into the standard clip row. It can resize the cover to a fixed aspect ratio
 * and shows the clip's action content in one of three styles chosen by actionStyle. Holders are
 * plain nested classes, so one shared creator object builds all of them.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.talvetra.framework.cement.CementAdapter

class ClipItem(
    clip: VideoClip
) : VideoClipAdapter<ClipItem.ClipHolder>(clip) {

    /** Width over height of the cover, e.g. 0.75 for 3:4; 0 keeps the layout's own height. */
    var ratio = 0f

    override fun getLabel(): String {
        return clip.id
    }

    override fun bindData(holder: ClipHolder) {
        super.bindData(holder)
        // Posting waits until the cover has been laid out, so its width is known. Height is width
        // / ratio, truncated: a width of 300 with ratio 0.75 gives 400.
        if (ratio > 0f) holder.coverView.post {
            holder.coverView.layoutParams = holder.coverView.layoutParams.apply { height = (holder.coverView.width / ratio).toInt() }
        }
        // All three action views are hidden first because a holder can be rebound to another clip,
        // and only the branch below may show one.
        holder.pinkLayout.visibility = View.GONE
        holder.blueLayout.visibility = View.GONE
        holder.actionText.visibility = View.GONE
        // Style 1 uses the pink badge, 2 the blue badge and any other value the plain text; each
        // is shown only when actionContent is non-empty.
        when(clip.actionStyle) {
            1-> {
                holder.pinkLayout.visibility = if (clip.actionContent.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.pinkAction.text = clip.actionContent
            }
            2-> {
                holder.blueLayout.visibility = if (clip.actionContent.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.blueAction.text = clip.actionContent
            }
            else -> {
                holder.actionText.visibility = if (clip.actionContent.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.actionText.text = clip.actionContent
            }
        }
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ClipHolder> {
        return ClipHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_clip
    }

    class ClipHolder(view: View) : VideoClipAdapter.ClipViewHolder(view) {
        val actionText= view.findViewById<View>(R.id.clip_item_action) as TextView
        val pinkLayout = view.findViewById<View>(R.id.pinkActionLayout) as FrameLayout
        val pinkAction= view.findViewById<View>(R.id.pinkItemAction) as TextView
        val blueLayout = view.findViewById<View>(R.id.blueActionLayout) as FrameLayout
        val blueAction= view.findViewById<View>(R.id.blueItemAction) as TextView
    }

    private object ClipHolderCreator : CementAdapter.IViewHolderCreator<ClipHolder> {
        override fun create(view: View): ClipHolder {
            return ClipHolder(view)
        }
    }
}
