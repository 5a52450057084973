/*
 * Shows search history strings, with at most two rows when collapsed and at most ten when
 * expanded. The adapter edits the caller's MutableList in place: a tap moves the entry to the
 * front, and the delete button removes it. Both changes refresh the whole list with
 * notifyDataSetChanged.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.ViewUtils

class SearchHistoryAdapter(private val history: MutableList<String>,
                           private val listener:HistoryListener,
                           private val dark:Boolean = false) : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder>() {

    /**
     * Changing the flag changes getItemCount, so the setter refreshes the whole list.
     */
    var isExpanded:Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryHolder {
        return SearchHistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_search_history,parent,false))
    }

    override fun getItemCount(): Int {
        // Worked cases: with 0, 1 or 2 entries the count is the size; 5 entries collapsed give 2
        // and expanded give 5; 15 entries expanded give 10.
        return if(isExpanded || history.size <=2){
            if(history.size>10) 10 else history.size
        }else{
            2
        }
    }

    override fun onBindViewHolder(holder: SearchHistoryHolder, position: Int) {
        // The delete icon's drawable is tinted again on every bind.
        holder.deleteButton.drawable.setColorFilter(Color.parseColor("#878787"),PorterDuff.Mode.SRC_ATOP)
        if(dark){
            holder.historyText.setTextColor(ViewUtils.getColorById(R.color.white))
        }else{
            holder.historyText.setTextColor(ViewUtils.getColorById(R.color.bg_black))
        }
        holder.historyText.text = history[position]
        // Uses the position captured at bind time; notifyDataSetChanged rebinds every row, so the
        // captured positions match the new order. Example: [a, b, c] and tapping c reports c to
        // the listener first, then the list becomes [c, a, b]. remove drops only the first equal
        // string, and onHistoryChanged is not called for this reorder.
        holder.itemView.setOnClickListener {
            val subject = history[position]
            listener.onHistoryClick(subject)
            history.remove(subject)
            history.add(0,subject)
            notifyDataSetChanged()
        }
    }

    interface HistoryListener{
        fun onHistoryClick(keyword:String)
        fun onHistoryChanged()
    }

    /**
     * Inner so the delete handler can reach the adapter's history, listener and
     * notifyDataSetChanged.
     */
    inner class SearchHistoryHolder(itemView: View) : BaseViewHolder(itemView) {
        val historyText:TextView = requireView(R.id.tv_history)
        val deleteButton:ImageView = requireView(R.id.iv_delete)
        init {
            deleteButton.setOnClickListener {
                // Removes only when adapterPosition is within the list, so an out-of-range value never throws.
                if(adapterPosition >=0 && adapterPosition < history.size){
                    history.removeAt(adapterPosition)
                    notifyDataSetChanged()
                    listener.onHistoryChanged()
                }
            }
        }
    }
}
