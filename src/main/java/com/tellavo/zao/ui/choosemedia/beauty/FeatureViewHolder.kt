/*
 * Fills one feature row from a FeatureModel. adapterType 32 takes the face branches and every
 * other type takes the other branches. Face rows fall back to a colour placeholder keyed by
 * userId, always show the owner label, and hide the remaining count. Other rows hide the owner
 * label and show the remaining count unless the feature is verified. Both set visibility in every
 * branch, so a recycled holder shows no views left over from its last row.
 */
package com.tellavo.zao.ui.choosemedia.beauty

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.PlaceholderColors
import com.tellavo.zao.util.ViewUtils
import com.mm.util.StringUtils2

class FeatureViewHolder(itemView: View) : BaseViewHolder(itemView) {
  private val mediaImage: ImageView
  val checkbox: View
  private val remainCountTv: TextView
  private val ownerTv: TextView
  private val userNameTv: TextView
  private val useCountTv: TextView

  fun bind(feature: FeatureModel) {
    // Computed once, this flag decides both the cover branch and the label branch below.
    val isFace = feature.adapterType == 32
    // 封面
    if (isFace) {
      // No cover gives a colour placeholder keyed by userId plus the first character of userName.
      // An empty userName gives an empty label.
      if (StringUtils2.isEmpty(feature.featureCover)) {
        ImageLoader.fromDrawable(PlaceholderColors.getPlaceholderDrawable(feature.user.userId))
            .setDefaultCorners().into(mediaImage)
        userNameTv.visibility = View.VISIBLE
        val uName = feature.user.userName
        userNameTv.text = uName.take(1)
      } else {
        userNameTv.visibility = View.GONE
        // With a cover URL, the userId colour drawable only shows while the image loads.
        ImageLoader.fromUrl(feature.featureCover).setDefaultCorners()
            .setPlaceholder(PlaceholderColors.getPlaceholderDrawable(feature.user.userId))
            .into(mediaImage)
      }
    } else {
      userNameTv.visibility = View.GONE
      // Non-face rows have no placeholder while loading, and a failed load shows the make
      // placeholder drawable instead.
      ImageLoader.fromUrl(feature.featureCover).setDefaultCorners()
          .setErrorRes(R.drawable.bg_beauty_make_place_holder).into(mediaImage)
    }
    // 是否当前
    if (isFace) {
      // 隐藏剩余次数
      remainCountTv.visibility = View.GONE
      // The current avatar gets the owner string and its drawable. Any other face gets "@" plus
      // userName on a rounded drawable built from 40 dp and a fixed colour.
      if (feature.isCurAvatar) {
        ownerTv.text = ownerTv.context.getString(R.string.featureOwner)
        ownerTv.visibility = View.VISIBLE
        ownerTv.setBackgroundResource(R.drawable.bg_share_feature_owner)
      } else {
        ownerTv.text = "@" + feature.user.userName
        ownerTv.visibility = View.VISIBLE
        ownerTv.background =
            DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(40f), Color.parseColor("#96FF6D00"))
      }
    } else {
      ownerTv.visibility = View.GONE
      if (feature.isVerify) {
        // 隐藏剩余次数
        remainCountTv.visibility = View.GONE
      } else {
        remainCountTv.visibility = View.VISIBLE
        when {
          // Only counts from 1 to 999 are shown as a number. For example, 5 gives the count text,
          // while 0 or 1000 give the fallback text.
          feature.remainUseCount > 0 && feature.remainUseCount < 1000 -> {
            remainCountTv.text = "剩余${feature.remainUseCount}次"
          }
          else -> remainCountTv.text = "未验证"
        }
      }
    }
    // A use count of zero or less hides the view rather than showing 0.
    if (feature.useCount > 0) {
      useCountTv.visibility = View.VISIBLE
      useCountTv.text = feature.useCount.toString()
    } else {
      useCountTv.visibility = View.GONE
    }
  }

  /**
   * The views are looked up and cast once. The layout must contain each id with the matching view
   * type, or the cast throws when the holder is built.
   */
  init {
    mediaImage = findView(R.id.face_media_image) as ImageView
    checkbox = findView(R.id.face_media_checkbox)
    remainCountTv = findView(R.id.remainCountTv) as TextView
    ownerTv = findView(R.id.ownerTv) as TextView
    userNameTv = findView(R.id.userNameTv) as TextView
    useCountTv = findView(R.id.useCountTv) as TextView
  }
}
