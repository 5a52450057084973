package com.tellavo.zao.video.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import com.tellavo.zao.myyh.bean.MagicImgLayoutSource
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.view.MyyhMakeVideoActivity

/**
 * Opens a magic-image clip tapped in a list: magic pictures go to their detail screen.
 */
object ClipPresenter {

    class Params(val activity: Activity, val layoutSource: MagicImgLayoutSource)

    fun createParams(activity: Activity, layoutSource: MagicImgLayoutSource) = Params(activity, layoutSource)

    /** [type] is the section's type; null takes each clip's own motu type. */
    fun bindClips(context: Context, adapter: SimpleCementAdapter, params: Params, source: String, type: MagicImgType?) {
        adapter.addEventHook(object : OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onBind(holder: CementViewHolder): View? =
                if (holder is VideoClipAdapter.ClipViewHolder) holder.itemView else null

            override fun onClick(view: View, holder: CementViewHolder, position: Int, model: CementModel<*>) {
                val clip = (model as? VideoClipAdapter<*>)?.clip ?: return
                val clipType = type ?: clip.motuType?.let { MagicImgType.getType(it) }
                // A dance clip's pager, MagicImgProfileListActivity, is not in the build (README).
                if (clipType == MagicImgType.DANCE_2D || clipType == MagicImgType.DANCE_3D) return
                MyyhMakeVideoActivity.start(params.activity, clip.id, source, null, clip.logMap)
            }
        })
    }
}
