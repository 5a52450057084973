/*
 * Shows one face thumbnail in a list row, with a selection marker whose visibility follows the
 * selected flag. A full bind loads the thumbnail and sets the marker. A partial bind re-sets only
 * the marker, and only when its payloads contain 1. To change a selection, call setSelected and
 * then notify the row with payload 1.
 */
package com.tellavo.zao.myyh.item

import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.myyh.bean.ExtractFaceInfo
import com.growingio.android.sdk.autoburry.VdsAgent
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel

// --------------------------------------------
//         Model Class
// --------------------------------------------
class FaceItem(val faceInfo: ExtractFaceInfo, private var selected: Boolean):
    CementModel<FaceViewHolder>() {

    /**
     * Only stores the flag, so the marker changes at the next bind.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected(): Boolean = this.selected

    override fun bindData(holder: FaceViewHolder) {
        super.bindData(holder)

        ImageLoader.fromUrl(faceInfo.faceThumbnailPath).into(holder.faceImage)
        bindVisibility(holder)
    }

    override fun bindData(holder: FaceViewHolder, payloads: List<Any>?) {
        super.bindData(holder, payloads)
        // Payload 1 is the only one that re-binds the marker here, and null, empty or other
        // payloads leave it as it is.
        if (!payloads.isNullOrEmpty() && payloads.contains(1)) {
            bindVisibility(holder)
        }
    }

    private fun bindVisibility(holder: FaceViewHolder) {
        val visibility = if (selected) View.VISIBLE else View.GONE
        holder.selectedView.visibility = visibility
        // Reports the visibility change to the GrowingIO agent after it is set.
        VdsAgent.onSetViewVisibility(holder.selectedView, visibility)
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_myyh_face
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<FaceViewHolder> {
        return CementAdapter.IViewHolderCreator<FaceViewHolder> { FaceViewHolder(it) }
    }

    companion object
}
