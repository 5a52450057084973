/*
 * Shows a list of FeatureModel rows. getItemViewType maps each row's adapterType to a layout id,
 * and onCreateViewHolder inflates that id and picks the matching holder. Every click goes to
 * FeatureListener through DebouncedClickListener: feature rows call onFeature, the add-friend row
 * calls onFinish, and the header's camera and gallery buttons call onStart and onError. A layout
 * id with no match gets a bare holder that binds nothing.
 */
package com.tellavo.zao.ui.choosemedia.beauty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.DebouncedClickListener

class FeatureAdapter(val features: ArrayList<FeatureModel>, private var adapterListener: FeatureListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  var flagA = false
  var flagB = false
  var flagC = false
  var flagD = false

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    return when (viewType) {
      R.layout.item_feature_list -> FeatureViewHolder(view)
      R.layout.listitem_choose_face_header -> FaceHeaderViewHolder(view, adapterListener)
      R.layout.listitem_choose_face_recent_title -> TitleViewHolder(view)
      R.layout.item_share_feature_add_friend -> AddFriendViewHolder(view)
      else -> object : RecyclerView.ViewHolder(view) {
      }
    }
  }

  override fun getItemCount(): Int = features.size

  // the feature's adapter type selects the layout
  override fun getItemViewType(position: Int): Int {
    return when (features[position].adapterType) {
      19 -> R.layout.listitem_choose_face_header
      18 -> R.layout.listitem_choose_face_recent_title
      16 -> R.layout.item_feature_list
      35 -> R.layout.item_share_feature_add_friend
      else -> R.layout.item_feature_list
    }
  }

  /**
   * The header binds nothing here because it wires its buttons once in init. The listeners below
   * are set again on each bind, so they always capture the current position and feature.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val feature = features[position]
    if (holder is FeatureViewHolder) {
      holder.bind(feature)
      // The checkbox and the whole row both report the same position and feature, so a tap on
      // either one has the same effect.
      holder.checkbox.setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
          adapterListener.onFeature(position, feature)
        }
      })
      holder.itemView.setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
          adapterListener.onFeature(position, feature)
        }
      })
    } else if (holder is TitleViewHolder) {
      holder.setTitle(feature.adapterTitle)
    } else if (holder is AddFriendViewHolder) {
      holder.itemView.setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
          adapterListener.onFinish()
        }
      })
    }
  }

  /**
   * These buttons do not depend on position, so they are wired once when the holder is created
   * rather than on each bind.
   */
  inner class FaceHeaderViewHolder(itemView: View, private val adapterListener: FeatureListener) : BaseViewHolder(itemView) {
    init {
      findView(R.id.choose_face_header_camera).setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
          adapterListener.onStart()
        }
      })
      findView(R.id.choose_face_header_gallery).setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
          adapterListener.onError()
        }
      })
    }
  }

  inner class AddFriendViewHolder(itemView: View) : BaseViewHolder(itemView) {
  }
}
