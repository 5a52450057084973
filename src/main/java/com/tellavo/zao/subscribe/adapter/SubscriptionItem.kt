/*
 * Renders one Subscription as a list row. bind loads the avatar image, sets the name and switches
 * the subscribe button between two looks based on isFollowed. The view holder looks up its five
 * child views once, when it is created. getChangeCallback supplies a creator that wraps the
 * inflated listitem_subscribe view in that holder.
 */
package com.tellavo.zao.subscribe.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.subscribe.bean.Subscription
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class SubscriptionItem(val subscription: Subscription) :
  BaseRecyclerItem<SubscriptionItem.ItemViewHolder>() {
  override fun getLabel(): String {
    return subscription.id
  }

  override fun bind(holder: ItemViewHolder) {
    ImageLoader.display(subscription.avatar, holder.logoView)
    holder.nameView.text = subscription.name
    // Both branches set the icon visibility, text colour, text and background. A recycled holder
    // therefore never keeps the look of the other state.
    if (subscription.isFollowed) {
      holder.subscribeIcon.visibility = View.GONE
      holder.statusView.setTextColor(Color.parseColor("#aaaaaa"))
      holder.statusView.text = "\u5df2\u8ba2\u9605"
      // In the followed state the icon is hidden and the text is #aaaaaa on a rounded #f6f6f6
      // background built from 18 dp.
      holder.subscribeLayout.background = DrawableUtils.createRoundedDrawable(
        ViewUtils.dpToPx(18f),
        Color.parseColor("#f6f6f6")
      )
    } else {
      // In the unfollowed state the icon is shown, with white text on a rounded #ffc800 background
      // built from the same 18 dp.
      holder.subscribeIcon.visibility = View.VISIBLE
      holder.statusView.setTextColor(ViewUtils.getColorById(R.color.white))
      holder.statusView.text = "\u8ba2\u9605"
      holder.subscribeLayout.background = DrawableUtils.createRoundedDrawable(
        ViewUtils.dpToPx(18f),
        Color.parseColor("#ffc800")
      )
    }
  }

  override fun getChangeCallback(): CementAdapter.IViewHolderCreator<ItemViewHolder> {
    return object : CementAdapter.IViewHolderCreator<ItemViewHolder> {
      override fun create(view: View): ItemViewHolder {
        return newViewHolder(view)
      }

      fun newViewHolder(view: View): ItemViewHolder {
        return ItemViewHolder(view)
      }
    }
  }

  override fun getLayout(): Int {
    return R.layout.listitem_subscribe
  }

  inner class ItemViewHolder(itemView: View) :
    CementViewHolder(itemView) {
    /**
     * Each cast throws if the inflated layout lacks the id or the view there has a different type.
     */
    val logoView = itemView.findViewById<View>(R.id.iv_logo) as ImageView
    val nameView = itemView.findViewById<View>(R.id.tv_name) as TextView
    val statusView = itemView.findViewById<View>(R.id.subscribe_status) as TextView
    val subscribeIcon = itemView.findViewById<View>(R.id.iv_subscribe) as ImageView
    val subscribeLayout = itemView.findViewById<View>(R.id.ll_subscribe) as LinearLayout

  }
}
