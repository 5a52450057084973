/*
 * Shows a section title row: init looks up both views once, and setTitle replaces the text each
 * time the adapter binds the row.
 */
package com.tellavo.zao.ui.choosemedia.beauty

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseViewHolder

class TitleViewHolder(itemView: View) : BaseViewHolder(itemView) {

  private val parentLayout: FrameLayout
  private val titleNameTv: TextView

  fun setTitle(content: String) {
    titleNameTv.text = content
  }


  init {
    parentLayout = findView(R.id.parentLayout) as FrameLayout
    titleNameTv = findView(R.id.titleNameTv) as TextView
  }

}
