/*
 * Binds one VideoTemplate into a grid cell: bindData chooses the cover and lock icon from
 * isPublic, sets the used count, then picks the name badge from type and verify.
 * ClassifyHolderCreator is a single shared creator that builds ClassifyHolder, and the holder
 * fixes the cover's square size once in init so each bind only sets content.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.PlaceholderColors
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.bean.VideoTemplate
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder

class ClassifyItem(val classifyInfo: VideoTemplate) : CementModel<ClassifyItem.ClassifyHolder>() {

	override fun getLayoutRes(): Int {
		return R.layout.listitem_make_classify
	}

	override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ClassifyHolder> {
		return ClassifyHolderCreator
	}

	override fun bindData(holder: ClassifyHolder) {
		// Public templates load the cover URL over a rounded 6dp placeholder whose color
		// PlaceholderColors picks from the template id; the lock icon is hidden.
		if (classifyInfo.isPublic){
			holder.apply {
				val drawable = DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(6f),PlaceholderColors.pickColor(classifyInfo.id))
				ImageLoader.fromUrl(classifyInfo.cover)
					.setPlaceholder(drawable)
					.setCorners(ViewUtils.dpToPx(6f))
					.into(coverImage)
				lockIcon.visibility = View.GONE
			}
		}else{
			// Non-public templates get a fixed solid-color drawable with the same 6dp corners
			// instead of the cover, and the lock icon is shown.
			holder.apply {
				ImageLoader.fromDrawable(ColorDrawable(Color.parseColor("#DDDDDD")))
					.setCorners(ViewUtils.dpToPx(6f))
					.into(coverImage)
				lockIcon.visibility = View.VISIBLE
			}
		}
		holder.countText.text = classifyInfo.usedCount
		// TextUtils.equals accepts null, so a null type falls through to the last branch. "friend"
		// shows "@" plus the name on a 40dp pill; "feature" shows the label only when verify is
		// not 1; any other type hides the badge. Each branch sets visibility itself, so a reused
		// holder never keeps the previous item's badge.
		if (TextUtils.equals(classifyInfo.type,"friend")){
			holder.nameText.visibility = View.VISIBLE
			holder.nameText.text = "@" + classifyInfo.name
			holder.nameText.background = DrawableUtils.createRoundedDrawable(
				ViewUtils.dpToPx(40f),
				Color.parseColor("#96FF6D00")
			)
		}else if (TextUtils.equals(classifyInfo.type,"feature")){
            if (classifyInfo.verify == 1){
                holder.nameText.visibility = View.GONE
            }else{
				holder.nameText.background = DrawableUtils.createRoundedDrawable(
					ViewUtils.dpToPx(40f),
					Color.parseColor("#64000000")
				)
				holder.nameText.visibility = View.VISIBLE
				holder.nameText.text = "未验证"
            }
		}else{
			holder.nameText.visibility = View.GONE
		}
	}

	class ClassifyHolder(itemView: View) : CementViewHolder(itemView) {
		// three square covers per row
		private val cellSize = (ViewUtils.getScreenWidth() - ViewUtils.dpToPx(48f))/3
		val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
		val countText: TextView = itemView.findViewById(R.id.tv_count)
		val nameText: TextView = itemView.findViewById(R.id.tv_name)
		val lockIcon:ImageView = itemView.findViewById(R.id.iv_lock)

		init {
			// New FrameLayout params carry only the size, so any margins or gravity from the
			// layout XML are dropped for the cover.
			coverImage.layoutParams = FrameLayout.LayoutParams(cellSize,cellSize)
		}
	}

	object ClassifyHolderCreator : CementAdapter.IViewHolderCreator<ClassifyHolder> {

		override fun create(view: View): ClassifyHolder = newHolder(view)

		fun newHolder(view: View): ClassifyHolder {
			return ClassifyHolder(view)
		}
	}
}
