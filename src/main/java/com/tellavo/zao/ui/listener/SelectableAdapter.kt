/*
 * Base RecyclerView adapter adding a multi-select mode: a long press on a selectable item enters
 * select mode and selects it, later clicks toggle selection, and other presses and clicks go to
 * the SelectionListener. State is selectMode plus selectIds, keyed by adapter position. Indicator
 * changes are sent as Int payloads to notifyItemChanged and applied in onPartialBind to the
 * SelectableViewHolder's select view, avoiding full rebinds; clearSelection and
 * deleteSelectedItems both leave select mode.
 */
package com.tellavo.zao.ui.listener

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter

abstract class SelectableAdapter<D, VH : RecyclerView.ViewHolder>(
    private val dataList: ArrayList<D>,
    selectionListener: SelectionListener<D>?
) : BaseRecyclerAdapter<VH>() {

    companion object {

        // Payloads for partially rebinding the selection indicator
        private const val PAYLOAD_SELECTABLE_CHECK_OUT = 1
        /**
         * Hides the indicator when leaving select mode or after deletion.
         */
        private const val PAYLOAD_SELECTABLE_CHECK_GONE = 2
        /**
         * Shows the indicator as selected.
         */
        private const val PAYLOAD_SELECTABLE_CHECK_IN = 3

        /**
         * Shows it unselected like CHECK_OUT, but without the isSelectable check.
         */
        private const val PAYLOAD_SELECTABLE_UNSELECTED = 4
    }

    private var selectMode = false
    /**
     * Maps each selected position to its item, so a position can be selected only once.
     */
    private val selectIds = HashMap<Int, D>()

    protected fun isSelectMode(): Boolean {
        return selectMode
    }

    private var listener: SelectionListener<D>? = selectionListener

    interface SelectionListener<D> {
        fun onItemLongPress(position: Int, data: D)
        fun onItemClick(context: Context, data: D, position: Int)
        fun onSelectedCountChanged(position: Int, count: Int)
    }

    /**
     * Final so the count always matches dataList, which the handlers below index into.
     */
    final override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // holder.adapterPosition is read again when the click happens and checked against dataList bounds
        // before indexing.
        holder.itemView.setOnLongClickListener {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < dataList.size) {
                val data = dataList[holder.adapterPosition]
                // A long press on a non-selectable item goes to the listener and returns false,
                // leaving the event unconsumed.
                if (!isSelectable(data)) {
                    listener?.onItemLongPress(holder.adapterPosition, data)
                    return@setOnLongClickListener false
                }
                // Must run before setItemSelected, which sets selectMode; otherwise
                // notifyEnterSelectMode would see select mode already on and skip showing the
                // indicators.
                notifyEnterSelectMode()
                setItemSelected(holder.adapterPosition, true)
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < dataList.size) {
                val data = dataList[holder.adapterPosition]
                if (isSelectMode() && isSelectable(data)) {
                    setItemSelected(holder.adapterPosition, !isItemSelected(holder.adapterPosition))
                } else {
                    listener?.onItemClick(it.context, data, holder.adapterPosition)
                }
            }
        }
        // A full bind rebuilds the indicator from the current state, so recycled holders match
        // selectMode and selectIds.
        if (holder is SelectableViewHolder) {
            if (selectMode && isSelectable(dataList[position])) {
                holder.getSelectView().apply {
                    visibility = View.VISIBLE
                    isSelected = isItemSelected(position)
                }
            } else {
                holder.getSelectView().visibility = View.GONE
            }
        }
    }

    override fun onPartialBind(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.size <= 0) {
            super.onPartialBind(holder as VH, position, payloads)
        } else {
            // Payloads are applied in order; non-Int payloads, and holders that are not
            // SelectableViewHolder, are ignored.
            payloads.forEach {
                if (holder is SelectableViewHolder && it is Int) {
                    if (it == PAYLOAD_SELECTABLE_CHECK_OUT) {
                        if (isSelectable(dataList[position])) {
                            holder.getSelectView().apply {
                                visibility = View.VISIBLE
                                isSelected = false
                            }
                        }
                    } else if (it == PAYLOAD_SELECTABLE_CHECK_GONE) {
                        holder.getSelectView().visibility = View.GONE
                    } else if (it == PAYLOAD_SELECTABLE_CHECK_IN) {
                        holder.getSelectView().apply {
                            visibility = View.VISIBLE
                            isSelected = true
                        }
                    } else if (it == PAYLOAD_SELECTABLE_UNSELECTED) {
                        holder.getSelectView().apply {
                            visibility = View.VISIBLE
                            isSelected = false
                        }
                    }
                }
            }
        }
    }

    protected abstract fun isSelectable(data: D): Boolean

    protected fun isItemSelected(position: Int): Boolean {
        return selectIds.containsKey(position)
    }

    /**
     * Selecting also turns select mode on, but unselecting never turns it off, even at zero; the
     * listener gets the new count after each change.
     */
    private fun setItemSelected(position: Int, selected: Boolean) {
        if (selected) {
            selectIds[position] = dataList[position]
            selectMode = true
            notifyItemChanged(position, PAYLOAD_SELECTABLE_CHECK_IN)
        } else {
            selectIds.remove(position)
            notifyItemChanged(position, PAYLOAD_SELECTABLE_UNSELECTED)
        }
        listener?.onSelectedCountChanged(position, selectIds.size)
    }

    fun clearSelection() {
        selectMode = false
        selectIds.clear()
        notifyExitSelectMode()
    }

    fun getSelectedItems(): Collection<D> {
        return selectIds.values
    }

    /**
     * Removes while walking, so notices use position minus removed: with 1 and 3 selected, item 1
     * is removed at 1, item 3 at 3-1=2, and survivors get CHECK_GONE at their shifted index.
     */
    fun deleteSelectedItems() {
        selectMode = false
        val iter = dataList.iterator()
        var position = 0
        var removed = 0
        while (iter.hasNext()) {
            iter.next()
            if (selectIds.containsKey(position)) {
                iter.remove()
                notifyItemRemoved(position - removed)
                removed++
            } else {
                notifyItemChanged(position - removed, PAYLOAD_SELECTABLE_CHECK_GONE)
            }
            position++
        }
        selectIds.clear()
        // A full refresh follows, so every row is rebound with selectMode already false.
        notifyDataSetChanged()
    }

    private fun notifyEnterSelectMode() {
        // Only the first entry into select mode sends CHECK_OUT; later long presses skip it.
        if (selectMode) {
            return
        }
        for (position in 0 until dataList.size) {
            notifyItemChanged(position, PAYLOAD_SELECTABLE_CHECK_OUT)
        }
    }

    private fun notifyExitSelectMode() {
        for (position in 0 until dataList.size) {
            notifyItemChanged(position, PAYLOAD_SELECTABLE_CHECK_GONE)
        }
    }
}
