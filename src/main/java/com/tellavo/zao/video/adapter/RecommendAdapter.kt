/*
 * Shows a list of keyword strings as rounded chips and reports taps to an optional listener.
 * whiteStyle is fixed per adapter and picks one of two color schemes at bind time.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils

class RecommendAdapter(private val keywords: List<String>, private val listener:RecommendClickListener? = null, private val whiteStyle:Boolean = false) : RecyclerView.Adapter<RecommendAdapter.RecommendHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendHolder {
        // The inflated root must itself be a TextView, because RecommendHolder casts itemView to
        // TextView.
        return RecommendHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_search_recommend,parent,false))
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: RecommendHolder, position: Int) {
        holder.textView.text = keywords[position]
        holder.itemView.setOnClickListener {
            // The index comes from holder.adapterPosition at tap time, not from the bound position. With no
            // listener the tap does nothing.
            listener?.onItemClick(holder.adapterPosition, keywords[holder.adapterPosition])
        }
        // The 18dp-radius background drawable is rebuilt on every bind; the white style uses the
        // white_opacity_8 color with white text, the other style a fixed color with black text.
        if(whiteStyle){
            holder.itemView.background = DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(18f), ViewUtils.getColorById(R.color.white_opacity_8))
            holder.textView.setTextColor(Color.WHITE)
        }else{
            holder.itemView.background = DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(18f), Color.parseColor("#f6f6f6"))
            holder.textView.setTextColor(Color.BLACK)
        }
    }

    interface RecommendClickListener{
        fun onItemClick(position:Int, keyword:String)
    }

    class RecommendHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Throws ClassCastException if the layout root is not a TextView.
         */
        val textView = itemView as TextView
    }
}
