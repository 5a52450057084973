/*
 * Base list item for a recommended video card that sizes the cover, loads it over a placeholder
 * color, and fills in the title and description. When the info has both dimensions, the cover
 * spans the screen width minus 40dp and its height follows the video's aspect ratio. Otherwise the
 * size from the layout file is restored. That size is captured once, when the holder is created.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.bean.RecommendInfo
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

abstract class VideoCoverItem(
    val recommendInfo: RecommendInfo
) : BaseRecyclerItem<VideoCoverItem.CoverViewHolder>() {

    override fun bindData(holder: CoverViewHolder) {
        if (recommendInfo.width > 0 && recommendInfo.height > 0) {
            // Multiplying by 1F forces float division. For example, 720x1280 gives a ratio of
            // 1.777…. On a 1080px screen where 40dp is 120px, the width is 960px and the height is
            // 1706px.
            val ratio = recommendInfo.height / (recommendInfo.width * 1F)
            val width = ViewUtils.getScreenWidth() - ViewUtils.dpToPx(40F)
            val layoutParams = holder.coverView.layoutParams
            layoutParams.width = width
            layoutParams.height = (ratio * width).toInt()
            holder.coverView.layoutParams = layoutParams
        } else {
            // Restoring the defaults matters because holders are recycled. Without it, a card
            // lacking dimensions would keep the previous card's size.
            val layoutParams = holder.coverView.layoutParams
            layoutParams.width = holder.defaultCoverWidth
            layoutParams.height = holder.defaultCoverHeight
            holder.coverView.layoutParams = layoutParams
        }

        ImageLoader.fromUrl(recommendInfo.coverUrl)
            .setPlaceholderColor(
                ColorParser.parseColorOrDefault(
                    recommendInfo.color,
                    ViewUtils.getColorById(R.color.white)
                )
            )
            .into(holder.coverView)
        holder.titleView.text = recommendInfo.title
        holder.desView.text = recommendInfo.desc
    }

    open class CoverViewHolder(itemView: View) : CementViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.iv_cover)
        /**
         * Both defaults are read at construction, before any bindData rewrites the params, so they
         * hold the layout file's original size.
         */
        val defaultCoverWidth: Int = coverView.layoutParams.width
        val defaultCoverHeight: Int = coverView.layoutParams.height
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val desView: TextView = itemView.findViewById(R.id.tv_des)
    }

    override fun getLabel(): String {
        return recommendInfo.label
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<CoverViewHolder> {
        return CoverHolderCreator
    }

    private object CoverHolderCreator : CementAdapter.IViewHolderCreator<CoverViewHolder> {
        override fun create(view: View): CoverViewHolder {
            return CoverViewHolder(view)
        }
    }
}
