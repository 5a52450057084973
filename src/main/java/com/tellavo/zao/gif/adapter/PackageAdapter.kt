/*
 * Shows a list of GIF packages, one PackageViewHolder per item. The view type returned for every
 * position is the item layout's resource id, and onCreateViewHolder inflates that id directly, so
 * the type doubles as the layout to use.
 */
package com.tellavo.zao.gif.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter

class PackageAdapter(
    private val list: List<GifPackage>
) : BaseRecyclerAdapter<RecyclerView.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        return R.layout.listitem_gif_package
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPackageViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createPackageViewHolder only makes PackageViewHolder, which is a
        // BaseViewHolder.
        bindPackageHolder(holder as BaseViewHolder, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun createPackageViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val itemView = LayoutInflater.from(context).inflate(viewType, parent, false)
        return PackageViewHolder(itemView)
    }

    fun bindPackageHolder(holder: BaseViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is PackageViewHolder) {
            holder.bindPackage(list[position])
        }
    }
}
