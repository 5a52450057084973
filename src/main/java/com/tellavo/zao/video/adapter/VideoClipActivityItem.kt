/*
 * Renders one VideoClipActivityInfo as a card with colors taken from the info's color strings, a
 * cover loaded through CommonUtil.loadImage, and a title and description. getLabel returns the
 * activity id. The holder sets the card height once in init from the screen width, so each bind
 * only applies colors and content.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.bean.VideoClipActivityInfo
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class VideoClipActivityItem(val activityInfo: VideoClipActivityInfo) : BaseRecyclerItem<VideoClipActivityItem.VideoClipActivityHolder>(){

    override fun bindData(holder: VideoClipActivityHolder) {
        // Card and description strip take the same bgColor and 6dp radius, so the strip matches
        // the card's bottom edge. The background defaults to bg_black and the text to white.
        holder.parentLayout.background = DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(6f),
            ColorParser.parseColorOrDefault(activityInfo.bgColor,ViewUtils.getColorById(R.color.bg_black)))
        holder.descLayout.background = DrawableUtils.createBottomRoundedDrawable(ViewUtils.dpToPx(6f),
            ColorParser.parseColorOrDefault(activityInfo.bgColor,ViewUtils.getColorById(R.color.bg_black)))
        holder.titleText.setTextColor(ColorParser.parseColorOrDefault(activityInfo.titleColor,Color.WHITE))
        holder.descText.setTextColor(ColorParser.parseColorOrDefault(activityInfo.descColor,Color.WHITE))
        // The cover is loaded from both coverId and coverUrl; CommonUtil decides how the two are
        // used.
        CommonUtil.loadImage(activityInfo.coverId,activityInfo.coverUrl,holder.coverImage)
        holder.titleText.text = activityInfo.title
        holder.descText.text = activityInfo.desc
    }

    /**
     * The label is the activity id.
     */
    override fun getLabel(): String {
        return activityInfo.id
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_clip_activity
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<VideoClipActivityHolder> {
        // Each call returns a new anonymous creator instance.
        return object : CementAdapter.IViewHolderCreator<VideoClipActivityHolder>{
            override fun create(view: View): VideoClipActivityHolder {
                return newHolder(view)
            }
            fun newHolder(view: View): VideoClipActivityHolder {
                return VideoClipActivityHolder(view)
            }
        }
    }

    /**
     * As an inner class, every holder keeps a reference to the item that created it.
     */
    inner class VideoClipActivityHolder(view: View) : CementViewHolder(view) {
        val coverImage:ImageView = view.findViewById(R.id.iv_cover)
        val descLayout:LinearLayout = view.findViewById(R.id.ll_des)
        val titleText:TextView = view.findViewById(R.id.tv_title)
        val descText:TextView = view.findViewById(R.id.tv_des)
        val parentLayout:FrameLayout = view.findViewById(R.id.parentLayout)
        init {
            // Half the screen width minus 28dp, kept as a float until the final toInt truncation.
            val width = ViewUtils.getScreenWidth()/2f - ViewUtils.dpToPx(28f)
            // Only the height changes, so the width stays as set in the layout XML. The existing
            // params must be non-null, and assigning them back makes the view lay out again.
            // Height is width + 70dp - 22dp; on a 1080px screen at 3x density, width = 540 - 84 =
            // 456 and height = 456 + 210 - 66 = 600px.
            parentLayout.layoutParams = parentLayout.layoutParams.apply {
                height = (width + ViewUtils.dpToPx(70f) - ViewUtils.dpToPx(22f)).toInt()
            }
        }

    }

}
