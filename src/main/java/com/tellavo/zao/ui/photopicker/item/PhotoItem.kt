package com.tellavo.zao.ui.photopicker.item

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.ui.photopicker.bean.NetImage
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder

/**
 * One photo of a dance picker row: a sample image from the server or a local photo, shown at
 * size px wide and size / ratio px high.
 */
open class PhotoItem(val netImage: NetImage?, val uri: Uri?, private val ratio: Float, private val size: Int) :
        CementModel<PhotoItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.listitem_dance_photo

    override fun bindData(holder: ViewHolder) {
        holder.imageView.layoutParams.width = size
        holder.imageView.layoutParams.height = (size / ratio).toInt()
        ImageLoader.fromUrl(netImage?.url ?: uri?.toString()).into(holder.imageView)
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ViewHolder> =
            CementAdapter.IViewHolderCreator { view -> ViewHolder(view) }

    class ViewHolder(itemView: View) : CementViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_photo)
    }
}
