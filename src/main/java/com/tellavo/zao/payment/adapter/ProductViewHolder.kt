/*
 * Looks up the five text views of a product row once per holder, so later bindings reuse them.
 */
package com.tellavo.zao.payment.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.talvetra.framework.cement.CementViewHolder

class ProductViewHolder(itemView: View) : CementViewHolder(itemView) {

    val timeView: TextView = itemView.findViewById(R.id.tvTime)
    val unitView: TextView = itemView.findViewById(R.id.tvUnit)
    val payPriceView: TextView = itemView.findViewById(R.id.tvPayPrice)
    val oriPriceView: TextView = itemView.findViewById(R.id.tvOriPrice)
    val preferentialView: TextView = itemView.findViewById(R.id.tvPreferential)

    init {
        // Replaces all paint flags with strike-through alone, so the original price always renders
        // crossed out.
        oriPriceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
