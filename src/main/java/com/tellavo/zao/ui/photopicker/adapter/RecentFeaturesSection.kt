/*
 * Shows a full-width row in the staggered photo picker grid that holds a horizontal list of
 * recently used features, each wrapped as a RecentImageItem. One inner adapter is built per
 * section, with a click hook on each item's image that turns the feature's content path into a
 * file Uri for the RecentPhotoListener. bindData attaches that adapter and fills it from the
 * constructor list only on its first run. addRecentFeature and reset do nothing until a bind has
 * stored the inner RecyclerView.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.db.MagicRecentFeature
import java.io.File

class RecentFeaturesSection(private val recentUseFeatures: List<MagicRecentFeature>, private val photoPickerRecentItemModelListener: RecentPhotoListener) :
    com.talvetra.framework.cement.CementModel<RecentFeaturesSection.RecentFeaturesHolder>() {
    /**
     * Set on each bind and used as the sign that the row has been shown at least once.
     */
    private var recentUseRv: RecyclerView? = null
    /**
     * Kept across rebinds, so items added later survive when the row view is rebound.
     */
    private val adapter = com.talvetra.framework.cement.SimpleCementAdapter().apply {
        addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<RecentImageItem.RecentViewHolder>(RecentImageItem.RecentViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: RecentImageItem.RecentViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                if (rawModel is RecentImageItem) {
                    // The feature's content is treated as a local file path.
                    val photoUrl = Uri.fromFile(File(rawModel.magicRecentFeature.content))
                    photoPickerRecentItemModelListener.onPhotoPicked(photoUrl)
                }
            }

            // Only the image view receives the click listener, not the whole item.
            override fun onBindMany(viewHolder: RecentImageItem.RecentViewHolder): List<View> {
                return listOf(viewHolder.image)
            }
        })
    }

    private var loaded = false
    override fun bindData(holder: RecentFeaturesHolder) {
        // The cast fails with ClassCastException unless the outer list uses
        // StaggeredGridLayoutManager.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
        recentUseRv = holder.recyclerView
        holder.recyclerView.adapter = adapter
        holder.recyclerView.layoutManager = LinearLayoutManager(AppDirs.getApplication(), LinearLayoutManager.HORIZONTAL, false)
        // Without this guard every rebind would replace the list and drop items added by
        // addRecentFeature.
        if (!loaded) {
            loaded = true
            adapter.updateDataList(recentUseFeatures.map { feature ->
                RecentImageItem(feature)
            })
        }
    }

    override fun getViewHolderCreator(): com.talvetra.framework.cement.CementAdapter.IViewHolderCreator<RecentFeaturesHolder> = RecentHolderFactory

    override fun getLayoutRes(): Int = R.layout.listitem_photo_picker_recent

    // Puts the feature at the front of the list, taking out an already listed entry first
    fun addRecentFeature(magicRecentFeature: MagicRecentFeature) {
        // Features added before the first bind are not kept.
        if (recentUseRv == null) return
        val item = RecentImageItem(magicRecentFeature)
        if (adapter.getModelPosition(item) < 0) {
            adapter.addModel(0, item)
            recentUseRv?.scrollToPosition(0)
        } else {
            adapter.removeModel(item)
            adapter.addModel(0, item)
            recentUseRv?.scrollToPosition(0)
        }
    }

    fun reset() {
        // After clearing, the next bind refills from the constructor list, so added features are
        // lost.
        if (recentUseRv == null) return
        loaded = false
        adapter.clearData()
    }

    class RecentFeaturesHolder(itemView: View) : com.talvetra.framework.cement.CementViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recentUseRv)
        val clearView: TextView = itemView.findViewById(R.id.clearTv)
    }

    private object RecentHolderFactory : com.talvetra.framework.cement.CementAdapter.IViewHolderCreator<RecentFeaturesHolder> {
        override fun create(view: View): RecentFeaturesHolder {
            return RecentFeaturesHolder(view)
        }
    }

    interface RecentPhotoListener {
        fun onPhotoPicked(uri: Uri)
    }
}
