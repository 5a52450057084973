/*
 * Shows each string in options as one row of a RecyclerView and reports taps to the optional
 * listener with the row view, its text and its position. Every row uses one layout whose root must
 * be a TextView, because OptionViewHolder casts itemView to it.
 */
package com.tellavo.zao.ui.dialog.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R

class ListDialogAdapter(private val options: List<String>, private var listener: OnOptionClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOptionHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createOptionHolder builds an OptionViewHolder for every viewType.
        bindOption(holder as OptionViewHolder, position)
    }

    fun createOptionHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_dialog_list_option, parent, false)
        return OptionViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return options.size
    }

    fun bindOption(holder: OptionViewHolder, position: Int) {
        holder.bindText(options[position])
        // The position is the one captured at bind time. With a null listener, a tap does nothing.
        holder.itemView.setOnClickListener {
            listener?.onOptionClick(it, options[position], position)
        }
    }

    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindText(text: String) {
            (itemView as TextView).text = text
        }
    }
}
