/*
 * A list item for the cement adapter that renders a clip title row with an optional divider line.
 * Both the label and the shown text come from the VideoTitle's title. Holders are built by one
 * shared creator object around the inflated listitem_video_clip_title layout.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.video.bean.VideoTitle
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class ClipTitleItem(
    private val clipTitle: VideoTitle,
    private val showLine: Boolean
) : BaseRecyclerItem<ClipTitleItem.ClipTitleViewHolder>() {

    open class ClipTitleViewHolder(itemView: View) : CementViewHolder(itemView) {
        val lineView: View = itemView.findViewById(R.id.line)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }

    override fun getLabel(): String {
        return clipTitle.title
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ClipTitleViewHolder> {
        return TitleHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_clip_title
    }

    /**
     * A stateless singleton is enough because building a holder needs only the inflated view, so
     * every ClipTitleItem returns the same creator.
     */
    private object TitleHolderCreator : CementAdapter.IViewHolderCreator<ClipTitleViewHolder> {
        override fun create(view: View): ClipTitleViewHolder {
            return ClipTitleViewHolder(view)
        }
    }

    override fun bindData(holder: ClipTitleViewHolder) {
        // Both branches set visibility because holders are recycled, and GONE also removes the
        // line's space from the layout.
        if (showLine) {
            holder.lineView.visibility = View.VISIBLE
        } else {
            holder.lineView.visibility = View.GONE
        }
        holder.titleView.text = clipTitle.title
    }
}
