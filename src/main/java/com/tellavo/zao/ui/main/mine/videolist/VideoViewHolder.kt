/*
 * Holds the views of one video row and lays them out by serviceTaskStatus: 2 shows the error
 * description, 1 shows progress, 4 shows the queue state, and any other value shows the finished
 * cover with face thumbnails. Binding also drives TaskManager, so rebinding a row has side
 * effects. Status 2 and the finished case stop checking the task, status 4 starts it, and status 1
 * starts it only while no progress is bound. The public views are also toggled directly by
 * VideoListAdapter's partial binds.
 */
package com.tellavo.zao.ui.main.mine.videolist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.ui.base.widget.AdaptiveLayout
import com.tellavo.zao.ui.listener.SelectableViewHolder
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.TimeFormatter

class VideoViewHolder(itemView: View) : SelectableViewHolder(itemView) {
    private val cover: ImageView = itemView.findViewById(R.id.video_item_cover)
    /**
     * This view, along with the duration, progress and description views below, is public because
     * VideoListAdapter's partial binds show and hide them directly.
     */
    val thumbLayout: AdaptiveLayout = itemView.findViewById(R.id.video_item_thumb_layout)
    private val overlay: View
    val durationView: TextView
    val progressView: TextView
    val desLayout: View
    private val desText: TextView

    init {
        overlay = findView(R.id.video_item_overlay)
        // The casts throw if the layout's views with these ids are not TextViews.
        durationView = findView(R.id.video_item_duration) as TextView
        progressView = findView(R.id.item_progress) as TextView
        desLayout = findView(R.id.video_item_des_layout)
        desText = findView(R.id.video_item_des) as TextView
    }

    fun bind(video: Video?) {
        // A null video returns early, so the row keeps whatever it showed from its previous bind.
        video ?: return
        if (video.serviceTaskStatus == 2) {
            // failed task: show the error instruction
            TaskManager.getInstance()
                    .stopChecking(video.taskId)
            overlay.visibility = View.GONE
            progressView.visibility = View.GONE
            durationView.visibility = View.GONE
            thumbLayout.visibility = View.GONE
            desLayout.visibility = View.VISIBLE
            CommonUtil.loadImage(null, video.showCover, cover)
            desText.text = video.errorInstruction
        } else if (video.serviceTaskStatus == 1) {
            // task in progress
            thumbLayout.visibility = View.GONE
            desLayout.visibility = View.GONE
            CommonUtil.loadImage(null, video.showCover, cover)
            val progress = video.bindProgress
            // With progress bound, the percent and the estimate text are shown. Without it, the
            // progress views are hidden and startTask is called with 0, which happens again on
            // every bind until progress appears.
            if (progress != null) {
                overlay.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                durationView.visibility = View.VISIBLE
                progressView.text = progress.progress.toString() + "%"
                durationView.text = progress.estimateText
            } else {
                overlay.visibility = View.GONE
                progressView.visibility = View.GONE
                durationView.visibility = View.GONE
                TaskManager.getInstance()
                        .startTask(video.taskId, 0, video.cover)
            }
        } else if (video.serviceTaskStatus == 4) {
            // task waiting in the queue
            overlay.visibility = View.VISIBLE
            progressView.visibility = View.VISIBLE
            durationView.visibility = View.VISIBLE
            thumbLayout.visibility = View.GONE
            desLayout.visibility = View.GONE
            CommonUtil.loadImage(null, video.showCover, cover)
            progressView.text = CommonUtil.getString3(R.string.make_queue)
            durationView.text = TimeFormatter.formatRemainingTime(video.waitTime)
            // The queued case calls startTask with the extra true argument, and it does so on
            // every bind of a queued row.
            TaskManager.getInstance()
                    .startTask(video.taskId, 0, video.cover, true)
        } else {
            TaskManager.getInstance()
                    .stopChecking(video.taskId)
            overlay.visibility = View.GONE
            progressView.visibility = View.GONE
            durationView.visibility = View.GONE
            CommonUtil.loadImage(video.showPreCover, video.showCover, cover)
            desLayout.visibility = View.GONE
            thumbLayout.visibility = View.VISIBLE
            val faces = video.thumbs
            val taskId = video.taskId
            // Every face cell gets this video's task id, so all of a row's thumbnails share one
            // background choice.
            thumbLayout.setCells(faces, FaceWrapperCellAdapter(taskId))
        }
    }
}
