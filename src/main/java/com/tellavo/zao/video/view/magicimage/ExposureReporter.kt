/*
 * Sends one exposure event for each clip or activity card visible in a grid list. reportExposure
 * reads the visible position range from a GridLayoutManager and looks up each position's model in
 * the adapter. It sends a motu_index_expose event with id, title and theme type for each
 * VideoClipAdapter or VideoClipActivityItem. Other managers, an empty range and other model types
 * produce no events.
 */
package com.tellavo.zao.video.view.magicimage

import com.talvetra.framework.cement.SimpleCementAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.talvetra.framework.cement.CementModel

object ExposureReporter {

    fun reportExposure(layoutManager: RecyclerView.LayoutManager?, adapter: SimpleCementAdapter) {
        // Only grid layouts are handled; any other manager, including null, returns without
        // reporting.
        if (layoutManager !is GridLayoutManager) {
            return
        }
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        // A position of -1 means nothing is laid out, so nothing is sent.
        if (first == -1 || last == -1 || first > last) {
            return
        }

        // The range is inclusive: first 4 and last 7 visits 4, 5, 6 and 7.
        for (index in first..last) {
            // Indexes not below adapter.dataList.size are skipped.
            if (index < adapter.dataList.size) {
                val item: CementModel<*>? = adapter.getModel(index)
                if (item is VideoClipAdapter<*>) {
                    val clip = item.clip
                    EventTracker.trackEvent(
                            "motu_index_expose",
                            mapOf(
                                    "motu_id" to clip.id,
                                    "motu_name" to clip.title,
                                    "theme_type" to clip.themeType
                            )
                    )
                } else if (item is VideoClipActivityItem) {
                    // Activity cards carry no theme type of their own, so the fixed value 102 is
                    // sent for them.
                    val activityInfo = item.activityInfo
                    EventTracker.trackEvent(
                            "motu_index_expose",
                            mapOf(
                                    "motu_id" to activityInfo.id,
                                    "motu_name" to activityInfo.title,
                                    "theme_type" to 102
                            )
                    )
                }
            }
        }
    }
}
