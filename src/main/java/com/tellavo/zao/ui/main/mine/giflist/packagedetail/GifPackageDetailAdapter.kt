/*
 * Adapter for the package's gif grid, built on SelectableAdapter so any gif can be picked for
 * deletion. It inflates listitem_gif rows into GifListViewHolder and binds each row with the
 * adapter's current select-mode flag.
 */
package com.tellavo.zao.ui.main.mine.giflist.packagedetail

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.ui.listener.SelectableAdapter
import com.tellavo.zao.ui.main.mine.giflist.GifListViewHolder

/**
 * Every item is selectable. gifs is the same list given to the base adapter, so binding reads
 * the rows it manages.
 */
class GifPackageDetailAdapter(private val gifs: ArrayList<Gif>,
                              listener: SelectableAdapter.SelectionListener<Gif>) : SelectableAdapter<Gif, GifListViewHolder>(gifs, listener) {
    override fun isSelectable(data: Gif) = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_gif, parent, false)
        return GifListViewHolder(view)
    }

    override fun onBindViewHolder(holder: GifListViewHolder, position: Int) {
        // The base class binds first, then holder.bind draws the gif and receives isSelectMode()
        // so the row reflects the current mode.
        super.onBindViewHolder(holder, position)
        holder.bind(gifs[position], false, isSelectMode())
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so a single view type 0 is returned.
        return 0
    }
}
