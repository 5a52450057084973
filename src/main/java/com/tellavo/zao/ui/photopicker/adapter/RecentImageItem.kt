/*
 * Model for one recently used feature thumbnail. getChangeCallback builds the holder for the
 * layout returned by getLayout, and bind loads the record's content value into the holder's single
 * image view, showing a placeholder drawable if the load fails.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.MagicRecentFeature
import com.talvetra.framework.cement.EpoxyAdapter
import com.talvetra.framework.cement.EpoxyModel
import com.talvetra.framework.cement.EpoxyViewHolder

class RecentImageItem(val magicRecentFeature: MagicRecentFeature) :
    EpoxyModel<RecentImageItem.RecentViewHolder>() {
    override fun bind(holder: RecentViewHolder) {
        val imagePath = magicRecentFeature.content
        ImageLoader.fromUrl(imagePath).setErrorRes(R.drawable.bg_beauty_make_place_holder).into(holder.image)
    }

    override fun getChangeCallback(): EpoxyAdapter.ViewHolderCreator<RecentViewHolder> {
        return EpoxyAdapter.ViewHolderCreator { view: View -> RecentViewHolder(view) }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_picker_recent_rv_item
    }

    /**
     * Both the same-model check and equals compare only the uuid, so two items for the same record
     * count as equal even when their content differs.
     */
    override fun isSameModel(item: EpoxyModel<*>): Boolean {
        return item is RecentImageItem &&
                item.magicRecentFeature.uuid == magicRecentFeature.uuid
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RecentImageItem) return false
        return other.magicRecentFeature.uuid == magicRecentFeature.uuid
    }

    class RecentViewHolder(itemView: View) : EpoxyViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.iv_image)

    }
}
