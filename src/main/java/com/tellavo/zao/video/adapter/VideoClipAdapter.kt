/*
 * Abstract list item that binds a VideoClip's cover, title and subscribe badge into a holder
 * extending ClipViewHolder. Subclasses pick the concrete holder type, and the label is the clip's
 * id.
 */
package com.tellavo.zao.video.adapter

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.CommonUtil
import com.talvetra.framework.cement.CementViewHolder

abstract class  VideoClipAdapter<Holder : VideoClipAdapter.ClipViewHolder>(var clip: VideoClip) :
    BaseRecyclerItem<Holder>() {

    override fun getLabel(): String {
        return clip.id;
    }

    override fun bindData(holder: Holder) {
        // The emptiness check looks at preCover and cover, but the load uses showPreCover and
        // showCover, with the theme colour as placeholder.
        if (TextUtils.isEmpty(clip.preCover) && TextUtils.isEmpty(clip.cover)) {
            holder.coverView.setImageDrawable(ColorDrawable(clip.getThemeColor()));
        } else {
            CommonUtil.loadImageWithPlaceholder(clip.showPreCover, clip.showCover, holder.coverView, clip.getThemeColor(), true)
        }
        holder.titleView.setText(clip.title)
        // Both branches set visibility, so a reused holder never keeps a badge from an earlier
        // clip.
        if (clip.isSubscribe()) {
            holder.subscribeView.setVisibility(View.VISIBLE)
        } else {
            holder.subscribeView.setVisibility(View.GONE)
        }
    }


    /**
     * Declared open so subclasses can add their own views while these three stay required in the
     * layout.
     */
    open class ClipViewHolder(itemView: View) : CementViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.clip_item_cover)
        val titleView: TextView = itemView.findViewById(R.id.clip_item_title)
        val subscribeView: ImageView = itemView.findViewById(R.id.iv_subscribe)
    }
}
