/*
 * Binds one gif cell by loading its cover from preCover and cover. The more marker shows only when
 * the row is flagged and the list is not in select mode.
 */
package com.tellavo.zao.ui.main.mine.giflist

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.ui.listener.SelectableViewHolder
import com.tellavo.zao.util.CommonUtil

class GifListViewHolder(itemView: View) : SelectableViewHolder(itemView) {
    private val cover = findView(R.id.gif_item_cover) as ImageView
    private val moreView = findView(R.id.gif_item_more)

    fun bind(gif: Gif?, showMore: Boolean, selectMode: Boolean) {
        if (gif == null) return
        CommonUtil.loadImage(gif.preCover, gif.cover, cover)
        moreView.visibility = if (showMore && !selectMode) View.VISIBLE else View.GONE
    }
}
