/*
 * Binds one GIF clip cell: the cover image, a selection frame and overlay, and a task badge
 * showing progress, success or failure. bindClip sets the whole state and then calls updateStatus,
 * which the adapter also calls on its own to restore the badge after a clip is deselected.
 */
package com.tellavo.zao.gif.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.CommonUtil

class ClipViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val coverImage: ImageView = requireView<View>(R.id.gifclip_item_image) as ImageView
    val overlayView: View = requireView<View>(R.id.gifclip_item_overlay)
    val selectView: View = requireView<View>(R.id.gifclip_item_select)
    val progressText: TextView = requireView<View>(R.id.gifclip_item_progress) as TextView
    val failedView: View = requireView<View>(R.id.gifclip_item_failed)
    val successView: View = requireView<View>(R.id.gifclip_item_success)

    fun bindClip(clip: GifClip, isSelected: Boolean) {
        val squarePreUrl = clip.preCover
        val squareUrl = clip.cover
        CommonUtil.loadImageWithPlaceholder(
            squarePreUrl, squareUrl, coverImage, itemView.context.resources
                .getColor(R.color.bg_dark_light), true
        )
        selectView.visibility = if (isSelected) View.VISIBLE else View.GONE
        overlayView.visibility = if (isSelected) View.VISIBLE else View.GONE
        // 状态 0 表示无任务，2 表示任务成功
        if (TextUtils.isEmpty(clip.currentTaskId) || clip.taskStatus == 0 || isSelected) {
            // A selected clip hides every badge, so selection wins over any task state; with no
            // task id or status 0 there is nothing to show either.
            failedView.visibility = View.GONE
            progressText.visibility = View.GONE
            successView.visibility = View.GONE
        } else {
            // For an unselected clip with a task, the overlay stays on even though the select
            // frame is hidden.
            overlayView.visibility = View.VISIBLE
            if (clip.taskStatus == 2) {
                successView.visibility = View.VISIBLE
                progressText.visibility = View.GONE
                failedView.visibility = View.GONE
            }
            updateStatus(clip)
        }
    }

    fun updateStatus(clip: GifClip) {
        // 1 处理中，2 成功，3 失败
        when (clip.taskStatus) {
            // Statuses other than 1, 2 and 3 leave the three badge views as they were.
            1 -> {
                progressText.visibility = View.VISIBLE
                // A null taskProgress or progress shows "0%"; a progress of 42 shows "42%".
                progressText.text = "${clip.taskProgress?.progress ?: 0}%"
                failedView.visibility = View.GONE
                successView.visibility = View.GONE
            }
            2 -> {
                successView.visibility = View.VISIBLE
                progressText.visibility = View.GONE
                failedView.visibility = View.GONE
            }
            3 -> {
                failedView.visibility = View.VISIBLE
                progressText.visibility = View.GONE
                successView.visibility = View.GONE
            }
        }
    }
}
