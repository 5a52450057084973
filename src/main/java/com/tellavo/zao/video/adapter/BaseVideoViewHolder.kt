/*
 * Base for video list view holders, which receive a VideoSelection through bind.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.video.bean.VideoSelection

abstract class BaseVideoViewHolder(itemView: View):BaseViewHolder(itemView) {
    abstract fun bind(selection: VideoSelection)
}
