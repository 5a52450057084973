/*
 * Supplies the cells of an AdaptiveLayout, each an inflated face-wrapper view that shows one
 * avatar string. The background is chosen by whether TaskManager holds the video task id given at
 * construction. All cells made by one adapter share that id, so they always get the same
 * background.
 */
package com.tellavo.zao.ui.main.mine.videolist

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.ui.base.widget.AdaptiveLayout

class FaceWrapperCellAdapter(videoTaskId: String) : AdaptiveLayout.CellAdapter<View, String> {
    private var taskId: String = videoTaskId

    override fun createView(context: Context?, parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.include_user_video_face_wrapper, parent, false)
    }

    override fun bindView(position: Int, cellView: View, avatar: String) {
        // An empty avatar skips loading, and the image view is cleared.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.display(avatar, cellView.findViewById<ImageView>(R.id.face_wrapper_image))
        } else {
            cellView.findViewById<ImageView>(R.id.face_wrapper_image).setImageDrawable(null)
        }
        // The check runs on every bind, so rebinding picks up any change in TaskManager's state
        // since the last bind.
        if (TaskManager.getInstance().containsTask(taskId)) {
            cellView.setBackgroundResource(R.drawable.bg_user_video_face_new)
        } else {
            cellView.setBackgroundResource(R.drawable.bg_user_video_face_normal)
        }
    }
}
