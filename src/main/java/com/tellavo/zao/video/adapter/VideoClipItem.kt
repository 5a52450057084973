/*
 * Extends the VideoClipAdapter bind with an action label shown in one of three styles chosen by
 * clip.actionStyle. VideoClipHolderCreator is one shared creator that builds VideoClipHolder for
 * every item.
 */
package com.tellavo.zao.video.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.talvetra.framework.cement.CementAdapter

class VideoClipItem(videoClip: VideoClip, private val position: Int) : VideoClipAdapter<VideoClipItem.VideoClipHolder>(videoClip) {

	override fun getLayoutRes(): Int {
		return R.layout.listitem_video_clip
	}

	override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<VideoClipHolder> {
		return VideoClipHolderCreator
	}

	override fun getLabel(): String {
		// The label is the clip id.
		return clip.id
	}

	override fun bindData(holder: VideoClipHolder) {
		// The base bind runs first; then all three labels are hidden so a reused holder starts
		// clean, and at most one is shown.
		super.bindData(holder)
		holder.pinkLayout.visibility = View.GONE
		holder.blueLayout.visibility = View.GONE
		holder.actionText.visibility = View.GONE
		// Example: actionStyle 1 with non-empty content shows only the pink label, and 2 shows
		// only the blue one. Any other value, 0 included, uses the plain action text. Empty or
		// null content leaves all three hidden.
		when (clip.actionStyle) {
			1 -> {
				holder.pinkLayout.visibility = if (TextUtils.isEmpty(clip.actionContent)) View.GONE else View.VISIBLE
				holder.pinkText.text = clip.actionContent
			}
			2 -> {
				holder.blueLayout.visibility = if (TextUtils.isEmpty(clip.actionContent)) View.GONE else View.VISIBLE
				holder.blueText.text = clip.actionContent
			}
			else -> {
				holder.actionText.visibility = if (TextUtils.isEmpty(clip.actionContent)) View.GONE else View.VISIBLE
				holder.actionText.text = clip.actionContent
			}
		}
	}

	class VideoClipHolder(itemView: View) : VideoClipAdapter.ClipViewHolder(itemView) {
		val actionText: TextView = itemView.findViewById(R.id.clip_item_action)
		val pinkLayout: FrameLayout = itemView.findViewById(R.id.pinkActionLayout)
		val pinkText: TextView = itemView.findViewById(R.id.pinkItemAction)
		val blueLayout: FrameLayout = itemView.findViewById(R.id.blueActionLayout)
		val blueText: TextView = itemView.findViewById(R.id.blueItemAction)
	}

	/**
	 * A single shared instance serves every VideoClipItem.
	 */
	object VideoClipHolderCreator : CementAdapter.IViewHolderCreator<VideoClipHolder> {
		override fun create(view: View): VideoClipHolder = newHolder(view)

		fun newHolder(view: View): VideoClipHolder {
			return VideoClipHolder(view)
		}
	}

}
