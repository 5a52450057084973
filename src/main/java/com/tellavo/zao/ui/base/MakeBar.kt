/*
 * A status bar view that sums up video tasks with a thumbnail and a count for queued, running,
 * succeeded or failed work, fading itself in or out. Callers push task events that bump the
 * success or failure counters and push image URLs, then refresh or showActiveTask reads
 * TaskManager's running and queue maps to decide what to show. The integer state records the mode
 * last shown and picks the background color in updateBackground. Child views are bound in
 * onFinishInflate, so events must only arrive after inflation.
 */
package com.tellavo.zao.ui.base

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils

/**
 * 合成条
 */
class MakeBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Bound in onFinishInflate; touching these before inflation throws for an uninitialized
     * lateinit property.
     */
    private lateinit var iconView: ImageView
    private lateinit var textView: TextView

    /**
     * When no tasks are active, refresh shows the success count before the failure count.
     */
    private var successCount: Int = 0
    private var failCount: Int = 0

    /**
     * The newest URL is kept at index 0, so the thumbnail shows the latest success or failure.
     */
    private val failImageUrls: MutableList<String> = mutableListOf()
    private val successImageUrls: MutableList<String> = mutableListOf()

    /**
     * -1 means hidden; updateBackground leaves the background unchanged for it.
     */
    private var state: Int = -1//0->处理中，1->处理完成，2->处理失败，3->排队

    override fun onFinishInflate() {
        super.onFinishInflate()

        iconView = findViewById(R.id.make_bar_image)
        textView = findViewById(R.id.make_bar_text)
    }

    /**
     * Forces the bar visible; if neither queued nor running tasks have a positive estimate, the
     * text and state keep their previous values.
     */
    fun refreshForTask(task: Task?) {
        setMakeBarVisible(true)

        showActiveTask()
        updateBackground()
    }

    fun onTaskSuccess(task: Task) {
        setMakeBarVisible(true)

        // Success text replaces whatever is shown, even while other tasks run; a later refresh may
        // switch back to progress.
        successCount++
        val format = context.resources.getString(R.string.make_bar_video_success)
        textView.text = String.format(format, successCount)

        setTipImage(task.imageUrl)

        state = 1

        // Inserted at the front so dismissSuccess removes this newest URL first.
        successImageUrls.add(0, task.imageUrl)

        updateBackground()
    }

    /**
     * 从合成条中删除最近一条合成成功的数据
     */
    fun dismissSuccess() {
        // Clamped below at zero so extra dismiss calls leave the count at 0.
        successCount--

        if(successCount < 0) {
            successCount = 0
        }

        if(successImageUrls.size > 0) {
            successImageUrls.removeAt(0)
        }

        refresh()
    }

    fun reset() {
        // Only success data is cleared; failCount and failure URLs remain, so refresh may then
        // show the failure text.
        successCount = 0

        successImageUrls.clear()

        refresh()
    }

    fun onTaskFailed(task: Task) {
        setMakeBarVisible(true)

        failCount++

        val format = context.getString(R.string.make_bar_video_failed)
        textView.text = String.format(format, failCount)

        setTipImage(task.imageUrl)

        state = 2

        failImageUrls.add(0, task.imageUrl)

        updateBackground()
    }

    /**
     * Overwrites failCount with the given total instead of incrementing it, then lets refresh
     * decide whether active tasks take precedence.
     */
    fun setFailure(url: String, failCount: Int) {
        failImageUrls.add(0, url)
        this.failCount = failCount
        refresh()
    }

    fun onTaskUpdated(task: Task) {
        // Hides the bar when nothing is running or queued; refresh can show it again right away
        // for leftover success or failure counts.
        setMakeBarVisible(hasActiveTasks())
        refresh()
    }

    private fun showActiveTask() {
        val hasBackgroundTask = !TaskManager.getInstance().queueVideoTasksInfo.isEmpty()
        //排队任务的进度优先显示
        val backgroundTask = TaskManager.getInstance().queueVideoTasksInfo.lastEntry()?.value
        // Queued progress wins over running progress, but only when the queue's last entry has
        // progress with estimatedSeconds above 0; for example, 2 queued entries with a 30 s
        // estimate give the queue text with 2 and state 3.
        if (hasBackgroundTask && (backgroundTask?.progress != null) && (backgroundTask.progress.estimatedSeconds > 0)) {
            setTipImage(backgroundTask.imageUrl)

            val format = context.resources.getString(R.string.make_bar_video_queue)
            textView.text = String.format(format, TaskManager.getInstance().queueVideoTasksInfo.size)

            state = 3

        } else if ((TaskManager.getInstance().runningVideoTasksInfo.isNotEmpty())) {
            val task = TaskManager.getInstance().runningVideoTasksInfo.lastEntry()?.value
            // If the newest running task lacks a positive estimate, nothing is updated: text,
            // image and state stay as before.
            if ((task?.progress != null) && (task.progress.estimatedSeconds > 0)) {
                setTipImage(task.imageUrl)

                val format = context.resources.getString(R.string.make_bar_video_ing)
                textView.text = String.format(format, TaskManager.getInstance().runningVideoTasksInfo.size)

                state = 0
            }
        }
    }

    private fun refresh() {
        // Display priority is active tasks first, then successes, then failures; with none of
        // these the bar is hidden.
        if (hasActiveTasks()) {
            setMakeBarVisible(true)
            showActiveTask()

        } else {
            if (successCount > 0) {
                setMakeBarVisible(true)

                val format = context.resources.getString(R.string.make_bar_video_success)
                textView.text = String.format(format, successCount)

                if(successImageUrls.size > 0) {
                    setTipImage(successImageUrls[0])
                }

                state = 1

            } else if (failCount > 0) {
                setMakeBarVisible(true)

                val format = context.getString(R.string.make_bar_video_failed)
                textView.text = String.format(format, failCount)

                if(failImageUrls.size > 0) {
                    setTipImage(failImageUrls[0])
                }

                state = 2

            } else {
                setMakeBarVisible(false)
            }
        }

        updateBackground()
    }

    private fun setTipImage(url: String) {
        // Loads the thumbnail into iconView with 4 dp rounded corners.
        ImageLoader.fromUrl(url)
            .setCorners(ViewUtils.dpToPx(4f))
            .into(iconView)
    }

    private fun setMakeBarVisible(visible: Boolean) {
        // Returns early when the bar is already in the requested visibility, so repeated calls
        // don't restart the fade. A hide request on a bar that isn't visible also resets state to
        // -1.
        if (visible && visibility == View.VISIBLE) {
            return
        } else if (!visible && visibility != View.VISIBLE) {
            state = -1

            return
        }

        // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over 200 ms.
        val alphaAnimation = AlphaAnimation(
            if (visible) {
                0.0f
            } else {
                1.0f
            },
            if (visible) {
                1.0f
            } else {
                0.0f
            }
        )

        alphaAnimation.duration = 200

        this.startAnimation(alphaAnimation)

        this.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun updateBackground() {
        // Running and succeeded share the normal color, failed uses its own color, and queued uses
        // a fixed cyan.
        when(state) {
            0 -> {
                background = DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(40f),
                    ViewUtils.getColorById(R.color.bg_make_bar_normal)
                )
            }

            2 -> {
                background = DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(40f),
                    ViewUtils.getColorById(R.color.bg_make_bar_failed)
                )
            }

            1 -> {
                background = DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(40f),
                    ViewUtils.getColorById(R.color.bg_make_bar_normal)
                )
            }

            3 -> {
                background = DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(40f),
                    Color.parseColor("#00ccff")
                )
            }
        }
    }

    fun hasActiveTasks(): Boolean {
        // True if either map has an entry; false only when both are empty.
        return !(TaskManager.getInstance().runningVideoTasksInfo.isEmpty() && TaskManager.getInstance().queueVideoTasksInfo.isEmpty())
    }

    companion object
}
