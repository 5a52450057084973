/*
 * A selectable RecyclerView adapter for the user's videos. Full binds go to VideoViewHolder.bind,
 * and partial binds read payloads that switch a row between the description, progress and queue
 * looks without a full rebind. Rows that are still being made, or that are not enabled for select
 * mode, cannot be selected.
 */
package com.tellavo.zao.ui.main.mine.videolist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.ui.listener.SelectableAdapter
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.TimeFormatter

class VideoListAdapter(private val videos: ArrayList<Video>, listener: SelectableAdapter.SelectionListener<Video>?) : SelectableAdapter<Video, VideoViewHolder>(videos, listener) {
    override fun isSelectable(data: Video): Boolean {
        return !data.isTaskIng && data.isInSelectModeEnable
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The base class binds selection state first, and then the holder lays out the row for the
        // video's task status.
        holder.bind(videos[position])
    }

    // The view type is the item layout id
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return VideoViewHolder(view)
    }

    /**
     * Every position returns the same layout, so all rows share one view type.
     */
    override fun getItemLayout(position: Int): Int {
        return R.layout.listitem_user_video
    }

    override fun onPartialBind(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onPartialBind(holder, position, payloads)
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                // An Int payload of 100 hides the progress text and the face thumbnails and shows
                // the description layout. Other Int values are ignored.
                if (payload is Int && payload == 100) {
                    if (holder is VideoViewHolder) {
                        holder.progressView.visibility = View.GONE
                        holder.thumbLayout.visibility = View.GONE
                        holder.desLayout.visibility = View.VISIBLE
                    }
                } else if (payload is Collection<*>) {
                    // A collection payload starts with a tag. [101, percent, duration] shows
                    // progress, so [101, 42, "0:30"] displays "42%" and "0:30". [102, wait] shows
                    // the queue text and passes wait to formatRemainingTime, and that element must
                    // be an Int or the cast throws.
                    val objects: MutableList<Any?> = ArrayList(payload)
                    val tag = objects[0]
                    if (tag == 101) {
                        if (holder is VideoViewHolder) {
                            holder.thumbLayout.visibility = View.GONE
                            holder.desLayout.visibility = View.GONE
                            holder.progressView.visibility = View.VISIBLE
                            holder.durationView.visibility = View.VISIBLE
                            holder.progressView.text = objects[1].toString() + "%"
                            holder.durationView.text = objects[2].toString()
                        }
                    } else if (tag == 102) {
                        if (holder is VideoViewHolder) {
                            holder.thumbLayout.visibility = View.GONE
                            holder.desLayout.visibility = View.GONE
                            holder.progressView.visibility = View.VISIBLE
                            holder.durationView.visibility = View.VISIBLE
                            holder.progressView.text = CommonUtil.getString3(R.string.make_queue)
                            holder.durationView.text = TimeFormatter.formatRemainingTime((objects[1] as Int))
                        }
                    }
                }
            }
        }
    }
}
