/*
 * Shows one VipFunction as a list row with an icon and a name, and a single stateless creator
 * builds its VipFunctionViewHolder.
 */
package com.tellavo.zao.payment.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.tellavo.zao.R
import com.tellavo.zao.payment.model.VipFunction
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel

class VipFunctionItem(
  private val content: VipFunction
) : CementModel<VipFunctionViewHolder>() {
  override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<VipFunctionViewHolder> = VipFunctionViewHolderCreator

  override fun getLayoutRes() = R.layout.listitem_vip_function

  override fun bindData(holder: VipFunctionViewHolder) {
    super.bindData(holder)
    // vipFuncIcon is an Int, so Glide treats it as a drawable resource id and loads it into the
    // icon view.
    Glide.with(holder.iconView).load(content.vipFuncIcon).into(holder.iconView)
    holder.nameView.text = content.vipFuncName
  }

  private object VipFunctionViewHolderCreator : CementAdapter.IViewHolderCreator<VipFunctionViewHolder> {
    override fun create(v: View): VipFunctionViewHolder {
      return VipFunctionViewHolder(v)
    }
  }
}
