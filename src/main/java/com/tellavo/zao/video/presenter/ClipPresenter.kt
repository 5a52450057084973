/*
 * Adds a click hook to a list adapter. The hook reacts only to clip rows and picks the screen to
 * open from the section type fixed at bind time, not from the tapped clip. Params carries the
 * activity that starts the next screen and the layout source passed on to it.
 */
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
import com.tellavo.zao.myyh.view.MagicImgProfileListActivity
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.view.MyyhMakeVideoActivity

/**
 * Opens a magic-image clip tapped in a list: a dance clip goes to the pager over its section's clips,
 * other magic pictures to their detail screen.
 */
object ClipPresenter {

    /**
     * Holds the launching activity and the layout source, so each click uses the same context
     * captured when the hook was bound.
     */
    class Params(val activity: Activity, val layoutSource: MagicImgLayoutSource)

    fun createParams(activity: Activity, layoutSource: MagicImgLayoutSource) = Params(activity, layoutSource)

    /** [type] is the section's type. */
    fun bindClips(context: Context, adapter: SimpleCementAdapter, params: Params, source: String, type: MagicImgType) {
        /**
         * The hook is registered once per adapter. Calling bindClips twice on one adapter would
         * add a second hook, and a tap would then open two screens.
         */
        adapter.addEventHook(object : OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            // Only ClipViewHolder rows return a view, so taps on other row types never reach
            // onClick.
            override fun onBind(holder: CementViewHolder): View? =
                if (holder is VideoClipAdapter.ClipViewHolder) holder.itemView else null

            override fun onClick(view: View, holder: CementViewHolder, position: Int, model: CementModel<*>) {
                // A model that is not a VideoClipAdapter, or has no clip, ends the click without
                // opening anything.
                val clip = (model as? VideoClipAdapter<*>)?.clip ?: return
                // The branch uses the section type captured in bindClips. For example, in a
                // DANCE_3D section every clip opens the profile list, whatever the clip itself is.
                when (type) {
                    MagicImgType.DANCE_2D, MagicImgType.DANCE_3D ->
                        MagicImgProfileListActivity.start(params.activity, clip.id, params.layoutSource, type, clip.logMap)
                    else -> MyyhMakeVideoActivity.start(params.activity, clip.id, source, null, clip.logMap)
                }
            }
        })
    }
}
