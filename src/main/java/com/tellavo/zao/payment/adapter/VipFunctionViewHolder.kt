/*
 * Holds the icon and name views of a VIP feature row, found once when the holder is created.
 */
package com.tellavo.zao.payment.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.talvetra.framework.cement.CementViewHolder

class VipFunctionViewHolder(itemView: View) : CementViewHolder(itemView) {
  val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
  val nameView: TextView = itemView.findViewById(R.id.tvName)
}
