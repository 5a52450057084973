/*
 * Looks up the thumbnail view and the selection marker view once for each inflated row, so that
 * FaceItem can bind them.
 */
package com.tellavo.zao.myyh.item

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.talvetra.framework.cement.CementViewHolder

class FaceViewHolder(itemView: View) : CementViewHolder(itemView) {

    val faceImage: ImageView = itemView.findViewById(R.id.ivFaceItem)
    val selectedView: View = itemView.findViewById(R.id.vSelected)
}
