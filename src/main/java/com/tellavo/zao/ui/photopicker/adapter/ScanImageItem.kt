/*
 * Model for one scanned image cell. getChangeCallback builds a holder for the layout returned by
 * getLayout, and bind loads the record's image path into the holder's single image view, showing a
 * placeholder drawable if the load fails. It overrides no equality or same-model check.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.MagicScanImage
import com.talvetra.framework.cement.EpoxyAdapter
import com.talvetra.framework.cement.EpoxyModel
import com.talvetra.framework.cement.EpoxyViewHolder

class ScanImageItem(val magicScanImage: MagicScanImage) : EpoxyModel<ScanImageItem.ScanImageViewHolder>() {
    override fun bind(holder: ScanImageViewHolder) {
        val imagePath = magicScanImage.imagePath
        ImageLoader.fromUrl(imagePath).setErrorRes(R.drawable.bg_beauty_make_place_holder).into(holder.image)
    }

    override fun getChangeCallback(): EpoxyAdapter.ViewHolderCreator<ScanImageViewHolder> {
        return EpoxyAdapter.ViewHolderCreator { view: View -> ScanImageViewHolder(view) }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_picker3
    }

    class ScanImageViewHolder(itemView: View) : EpoxyViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.iv_image)

    }
}
