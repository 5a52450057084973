package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.video.bean.VideoTipInfo
import com.talvetra.framework.cement.a_2
import com.talvetra.framework.cement.d_2

/**
 * List row that shows the text of a VideoTipInfo.
 */
class VideoTipItem(
    private val tips: VideoTipInfo
) : BaseRecyclerItem<VideoTipItem.RefreshViewHolder>() {

    /**
     * Declared inner, so each holder keeps a reference to the item that created it.
     */
    inner class RefreshViewHolder(itemView: View) : d_2(itemView) {
        val refreshLayout: LinearLayout = itemView.findViewById(R.id.ll_refresh)
        val refreshDes: TextView = itemView.findViewById(R.id.tv_refresh_des)
    }

    override fun bindView(holder: RefreshViewHolder) {
        holder.refreshDes.text = tips.tipText
    }

    override fun getChangeCallback(): a_2.a_3<RefreshViewHolder> {
        // A new creator object is built on every call.
        return object : a_2.a_3<RefreshViewHolder> {
            override fun a(view: View): RefreshViewHolder {
                return RefreshViewHolder(view)
            }
        }
    }

    override fun getLabel(): String {
        return ""
    }

    override fun getLayout(): Int {
        return R.layout.listitem_browse_location
    }
}
