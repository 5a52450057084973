/*
 * Renders one UserProduct as a selectable list row through ProductViewHolder. The full bind fills
 * prices, duration, unit, badge and selection, while the payload bind refreshes only the
 * selection. The mutable selected flag is read at bind time, so callers set it and then rebind.
 */
package com.tellavo.zao.payment.adapter

import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.payment.model.UserProduct
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel

class ProductItem(
  val product: UserProduct,
  var selected: Boolean
) : CementModel<ProductViewHolder>() {

  override fun getLayoutRes() = R.layout.listitem_pay_products_item

  override fun bindData(holder: ProductViewHolder) {
    super.bindData(holder)

    // A null oldPrice hides the original price, but an empty string still shows it, formatted by
    // products_price.
    if (product.oldPrice != null) {
      holder.oriPriceView.visibility = View.VISIBLE
      holder.oriPriceView.text =
        AppDirs.getApplication().getString(R.string.products_price, product.oldPrice)
    } else {
      holder.oriPriceView.visibility = View.GONE
    }
    holder.payPriceView.text =
      AppDirs.getApplication().getString(R.string.products_price, product.newPrice)
    holder.timeView.text = product.time
    holder.unitView.text = product.timeUnit
    // The badge is hidden for null or empty text, and its text is assigned either way.
    holder.preferentialView.visibility = if (product.iconDesc.isNullOrEmpty()) View.GONE else View.VISIBLE
    holder.preferentialView.text = product.iconDesc
    applySelection(holder)
  }

  /**
   * Payload rebinds leave prices and labels untouched and reapply only the selected flag.
   */
  override fun bindData(holder: ProductViewHolder, payloads: MutableList<Any>?) {
    super.bindData(holder, payloads)
    applySelection(holder)
  }

  override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ProductViewHolder> {
    return ProductViewHolderCreator
  }

  private fun applySelection(holder: ProductViewHolder) {
    holder.itemView.isSelected = selected
  }

  private object ProductViewHolderCreator : CementAdapter.IViewHolderCreator<ProductViewHolder> {
    override fun create(v: View): ProductViewHolder {
      return ProductViewHolder(v)
    }
  }

  companion object

}
