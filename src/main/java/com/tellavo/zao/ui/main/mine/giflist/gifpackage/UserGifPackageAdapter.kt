/*
 * Shows one flat list where package header rows and gif rows are interleaved. Each row's layout
 * resource doubles as its view type, and that type decides which holder is created and how it is
 * bound.
 */
package com.tellavo.zao.ui.main.mine.giflist.gifpackage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.UserGifPackageItem
import com.tellavo.zao.ui.listener.SelectableAdapter
import com.tellavo.zao.ui.main.mine.giflist.GifListViewHolder

class UserGifPackageAdapter(private val dataList: ArrayList<UserGifPackageItem>,
                            listener: SelectableAdapter.SelectionListener<UserGifPackageItem>)
    : SelectableAdapter<UserGifPackageItem, RecyclerView.ViewHolder>(dataList, listener) {

    override fun isSelectable(data: UserGifPackageItem): Boolean {
        // Only gif rows can be selected; package headers never can.
        return !data.isPackageItem
    }

    override fun getItemViewType(position: Int): Int {
        // Using the layout id as the view type lets onCreateViewHolder inflate viewType directly.
        return if (dataList[position].isPackageItem) R.layout.listitem_user_gif_package else R.layout.listitem_gif
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType != R.layout.listitem_user_gif_package)
            GifListViewHolder(view) else UserGifPackageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter binds before the row-specific binding below.
        super.onBindViewHolder(holder, position)
        val data = dataList[position]
        if (holder is UserGifPackageViewHolder) {
            holder.bind(data)
        } else if (holder is GifListViewHolder) {
            // The row's hasMore flag and the current select mode together decide the gif's more
            // marker.
            holder.bind(data.gif, data.hasMore, isSelectMode())
        }
    }
}
