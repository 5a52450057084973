/*
 * A list item that shows a single tip message by putting VideoTipInfo.tipText into the description
 * view of the listitem_browse_location layout. Its label is an empty string.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.video.bean.VideoTipInfo
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class VideoTipItem(
    private val tips: VideoTipInfo
) : BaseRecyclerItem<VideoTipItem.RefreshViewHolder>() {

    inner class RefreshViewHolder(itemView: View) : CementViewHolder(itemView) {
        val refreshLayout: LinearLayout = itemView.findViewById(R.id.ll_refresh)
        val refreshDes: TextView = itemView.findViewById(R.id.tv_refresh_des)
    }

    override fun bindData(holder: RefreshViewHolder) {
        holder.refreshDes.text = tips.tipText
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<RefreshViewHolder> {
        // A new anonymous creator is returned on each call, and it only wraps the inflated view.
        // Because RefreshViewHolder is an inner class, each holder keeps a reference to the item
        // that created it.
        return object : CementAdapter.IViewHolderCreator<RefreshViewHolder> {
            override fun create(view: View): RefreshViewHolder {
                return RefreshViewHolder(view)
            }
        }
    }

    override fun getLabel(): String {
        return ""
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_browse_location
    }
}
