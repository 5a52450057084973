/*
 * Shows a list of face features with one extra description row in front of them. Adapter position
 * 0 is that row, and every other position p maps to features[p - 1]. getItemViewType returns a
 * layout resource id, and onCreateViewHolder inflates that id directly and picks the holder type
 * from it. Binding fills feature rows through FeatureMediaViewHolder and forwards taps to the
 * listener as feature indexes.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.DebouncedClickListener

class FeatureMediaAdapter(private val features: List<FeatureMedia>, private var listener: ItemActionListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // With 3 features the list has 4 rows, and an empty feature list still shows the
        // description row.
        return features.size + 1 // plus the privacy desc item
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type doubles as the layout id, so any new view type must also be a layout
        // resource.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.listitem_feature_scan -> FeatureMediaViewHolder(view)
            R.layout.photo_picker_item_privacy -> ScanDescViewHolder(view)
            else -> object : RecyclerView.ViewHolder(view) {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPrivacyPosition(position)) {
            R.layout.photo_picker_item_privacy
        } else {
            R.layout.listitem_feature_scan
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeatureMediaViewHolder) {
            val feature = features[toFeatureIndex(position)]
            holder.bindFeature(feature)
            // Listeners are set on every bind and read the holder's position only at click time,
            // so a row that moved since binding still reports its current feature index. A
            // checkbox tap is reported through onItemLongClick.
            holder.checkBox.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onItemLongClick(view, toFeatureIndex(holder.getAdapterPosition()))
                }
            })

            holder.itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onItemClick(view, toFeatureIndex(holder.getAdapterPosition()))
                }
            })
        }
        if (holder is ScanDescViewHolder) {
            val desc = AppDirs.getApplication().getString(R.string.feature_scan_desc)
            holder.privacyText.text = desc
        }
    }

    /**
     * Position 2 gives feature index 1, while position 0, the description row, would give -1.
     */
    private fun toFeatureIndex(position: Int) = position - 1

    fun isPrivacyPosition(position: Int) = position == 0

    class ScanDescViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val privacyText: TextView = findView(R.id.privacyTv) as TextView
    }

    /**
     * Both callbacks receive the feature index produced by toFeatureIndex, not the raw adapter
     * position.
     */
    interface ItemActionListener {
        fun onItemLongClick(view: View, absoluteAdapterPosition: Int)
        fun onItemClick(view: View, absoluteAdapterPosition: Int)
    }

    companion object {
    }

}
