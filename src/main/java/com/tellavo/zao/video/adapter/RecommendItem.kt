/*
 * Shows a RecommendInfo as a VideoCoverItem, changing only the layout to
 * listitem_video_clip_recommend.
 */
package com.tellavo.zao.video.adapter

import com.tellavo.zao.R
import com.tellavo.zao.video.bean.RecommendInfo

class RecommendItem(recommendInfo : RecommendInfo):VideoCoverItem(recommendInfo) {

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_clip_recommend
    }
}
