/*
 * Shows a list of GIF clips where at most one is selected, tracked by selectedPosition with -1
 * meaning none. A click on a cell goes to selectPosition, which sends payload 104 to the old cell
 * and 103 to the new one and then tells the listener. The payload overload applies these, task
 * results 101 and 102, and [100, percent] progress updates to the existing views without a full
 * rebind. Full binds go through bindClipItem and ClipViewHolder.bindClip.
 */
package com.tellavo.zao.gif.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter

class GifClipAdapter(
    private val clipList: List<GifClip>,
    private var listener: OnClipSelectListener?
) : BaseRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Index into clipList of the selected clip, or -1 when none is selected.
     */
    private var selectedPosition = -1

    fun resetSelection() {
        // Only clears the index; no rows are notified, so cells already drawn keep their selection
        // look until they are bound again.
        selectedPosition = -1
    }

    override fun getItemViewType(position: Int): Int {
        // A single view type, so every holder is a ClipViewHolder.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createClipViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindClipItem(holder as ClipViewHolder, position)
    }

    override fun getItemCount(): Int {
        return clipList.size
    }

    fun createClipViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
        val context = parent.context
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.listitem_gif_clip, parent, false)
        return ClipViewHolder(itemView)
    }

    fun bindClipItem(holder: ClipViewHolder, position: Int) {
        holder.bindClip(clipList[position], position == selectedPosition)
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than taken from the bind, so it follows
            // the holder if items moved since.
            selectPosition(holder.adapterPosition)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.size > 0) {
            // 增量刷新
            if (holder is ClipViewHolder) {
                // Payloads are applied in order, so when several arrive for one cell the last one
                // decides which badge shows.
                payloads.forEach { payload ->
                    if (payload is Int) {
                        when (payload) {
                            // 任务成功
                            101 -> {
                                holder.successView.visibility = View.VISIBLE
                                holder.progressText.visibility = View.GONE
                                holder.failedView.visibility = View.GONE
                            }
                            // 任务失败
                            102 -> {
                                holder.failedView.visibility = View.VISIBLE
                                holder.progressText.visibility = View.GONE
                                holder.successView.visibility = View.GONE
                            }
                            // 选中
                            103 -> {
                                holder.selectView.visibility = View.VISIBLE
                                holder.overlayView.visibility = View.VISIBLE
                                holder.progressText.visibility = View.GONE
                                holder.successView.visibility = View.GONE
                                holder.failedView.visibility = View.GONE
                            }
                            // 取消选中
                            104 -> {
                                holder.selectView.visibility = View.GONE
                                holder.overlayView.visibility = View.GONE
                                // Deselecting restores the badge from the clip's stored task
                                // status instead of hiding it.
                                holder.updateStatus(clipList[position])
                            }
                        }
                    } else if (payload is Collection<*>) {
                        val list = payload.toList()
                        val subPayload = list[0]
                        // 进度更新：[100, 进度值]
                        if (subPayload == 100) {
                            // For example [100, 42] shows "42%" and hides the success and failure
                            // badges.
                            holder.progressText.visibility = View.VISIBLE
                            holder.failedView.visibility = View.GONE
                            holder.successView.visibility = View.GONE
                            holder.progressText.text = "${list[1]}%"
                        }
                    }
                }
            }
        } else {
            // With no payloads the superclass version handles the bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun selectPosition(position: Int) {
        if (position == selectedPosition) {
            // Clicking the already selected cell does nothing and does not call the listener
            // again.
            return
        }
        val prevSelected = selectedPosition
        selectedPosition = position
        notifyItemChanged(prevSelected, 104)
        notifyItemChanged(selectedPosition, 103)
        // The listener receives the new index and the clip at it, or null when the index lies
        // outside clipList.
        listener?.onClipSelected(selectedPosition, getSelectedClip())
    }

    fun getSelectedClip(): GifClip? {
        return if (selectedPosition != -1 && selectedPosition < clipList.size) {
            clipList[selectedPosition]
        } else {
            null
        }
    }

    interface OnClipSelectListener {
        fun onClipSelected(pos: Int, clip: GifClip?)
    }

    companion object {

    }
}
