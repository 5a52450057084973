/*
 * Binds a share-option row whose icon and label come from ShareWayModel's lookup for the row's
 * type. The save_local type is drawn with its own pair of icons and labels, chosen by selected, so
 * a saved state can be shown. Every other type uses the icon and name from the lookup.
 */
package com.tellavo.zao.myyh.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.share.ShareWayModel
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder

class ShareWayItem(val shareWay: ShareWayModel, var selected: Boolean = false) :
    CementModel<ShareWayItem.ShareWayViewHolder>() {

    // --------------------------------------------
    //     Override
    // --------------------------------------------
    override fun bindData(holder: ShareWayItem.ShareWayViewHolder) {
        super.bindData(holder)

        // This lookup is used for every type, not only WeChat, and if it returns null the views
        // are left untouched.
        val shareWayWechat = ShareWayModel.getShareWayInfo(shareWay.type)
        if (shareWayWechat != null) {
            if (shareWay.type == "save_local"){
                // Here selected picks between the saved icon and label and the unsaved ones, and
                // the entry from the lookup is not used.
                if (selected){
                    holder.image.setImageResource(R.mipmap.ic_share_saved)
                    holder.shareWayTv.text = "已保存"
                }else{
                    holder.image.setImageResource(R.mipmap.ic_share_save_local)
                    holder.shareWayTv.text = "保存"
                }
            }else{
                holder.image.setImageResource(shareWayWechat.shareWayResImg)
                holder.shareWayTv.text = shareWayWechat.shareWayName
            }

        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_share_way2
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ShareWayViewHolder> {
        return CementAdapter.IViewHolderCreator<ShareWayViewHolder> { ShareWayViewHolder(it) }
    }

    // --------------------------------------------
    //         Holder Class
    // --------------------------------------------
    class ShareWayViewHolder(itemView: View) : CementViewHolder(itemView) {
        /**
         * Both views are found once per holder and then re-bound for each row.
         */
        val image = itemView.findViewById<ImageView>(R.id.shareImg)
        val shareWayTv = itemView.findViewById<TextView>(R.id.shareWayTv)

    }
}
