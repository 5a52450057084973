/*
 * Drives the make screen for one clip; subclasses supply the task calls and the LiveData, and this
 * class wires them to the view. A start result records its task id and hands the task to
 * startTask. Check results then update the status text, the progress kept per task and the cover,
 * and drop the clip's state once the task is done or failed. Queue info goes to the
 * QueueStatusActivity handling, whose retry and free callbacks start the make again. Back press
 * cancels only a task whose id is known.
 */
package com.tellavo.zao.myyh.view

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.tellavo.zao.R
import com.tellavo.zao.api.Result
import com.tellavo.zao.api.ResultObserver
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.TaskCheckInfo
import com.tellavo.zao.myyh.bean.TaskInfo
import com.tellavo.zao.task.TaskStatus
import com.tellavo.zao.ui.base.QueueStatusActivity

/**
 * Make screen of a magic-image clip ("extra_clip_profile"): starts the task, or follows the one
 * given ("extra_task_info"), shows its progress or queue place, then the result's cover. Leaving
 * while it runs cancels it.
 */
abstract class BaseMakeActivity : QueueStatusActivity() {

    abstract val magicType: MagicImgType
    protected lateinit var profile: VideoClip
    /**
     * Id of the task this screen follows. It stays null until a start result arrives or a task is
     * passed in, and back press cancels nothing while it is null.
     */
    private var taskId: String? = null

    abstract fun startMake(force: Boolean)
    abstract fun startTask(taskInfo: TaskInfo)
    abstract fun updateProgress(taskId: String, count: Long)
    abstract fun cancelTask(taskId: String)
    abstract fun removeClip(clipId: String)
    abstract fun isRunning(): Boolean
    abstract fun clearState()
    abstract fun taskLiveData(): LiveData<Result<TaskInfo>>
    abstract fun checkLiveData(): LiveData<Result<TaskCheckInfo>>
    abstract fun queueLiveData(): LiveData<Result<MakeQueueInfo>>

    override fun getLayoutId(): Int = R.layout.activity_dance_make

    override fun onCreate(savedInstanceState: Bundle?) {
        val clip = intent?.getParcelableExtra<VideoClip>("extra_clip_profile")
        super.onCreate(savedInstanceState)
        // Without a clip the screen finishes before observing anything or starting a task.
        if (clip == null) {
            finish()
            return
        }
        profile = clip
        val status = findViewById<TextView>(R.id.tvMakeStatus)
        findViewById<TextView>(R.id.tvMakeTitle).text = clip.title
        clip.cover?.let { ImageLoader.fromUrl(it).into(findViewById<ImageView>(R.id.ivMakeCover)) }
        // A failed start request only changes the status text; taskId keeps its earlier value.
        taskLiveData().observe(this, ResultObserver(onSuccess = {
            it.data?.let { task ->
                taskId = task.taskid
                startTask(task)
            }
        }, onError = { status.text = getString(R.string.make_fail) }))
        checkLiveData().observe(this, ResultObserver(onSuccess = {
            val check = it.data ?: return@ResultObserver
            when (check.status) {
                TaskStatus.TASK_DONE.value -> {
                    status.text = getString(R.string.make_success)
                    // The shown cover is replaced only by a non-empty result cover; otherwise the
                    // clip's own cover stays.
                    check.cover?.takeIf { c -> c.isNotEmpty() }?.let { c -> ImageLoader.fromUrl(c).into(findViewById<ImageView>(R.id.ivMakeCover)) }
                    removeClip(profile.id)
                }
                TaskStatus.TASK_RUNNING.value -> {
                    // Progress is stored only once a task id is known, under that id.
                    taskId?.let { id -> updateProgress(id, check.progress.toLong()) }
                    status.text = getString(R.string.making_progress, check.progress)
                }
                TaskStatus.TASK_QUEUE.value -> status.text = getString(R.string.make_queue_wait, check.predictionTimeFormatter)
                TaskStatus.TASK_FAIL.value -> {
                    status.text = getString(R.string.make_fail)
                    removeClip(profile.id)
                }
            }
        }, onError = { status.text = getString(R.string.make_fail) }))
        queueLiveData().observe(this, ResultObserver(onSuccess = { it.data?.let { info -> handleQueueInfo(info) } }))
        // Only on a fresh start, so recreating the screen does not start or follow a second task.
        if (savedInstanceState == null) {
            val task = intent?.getSerializableExtra("extra_task_info") as? TaskInfo
            if (task != null) {
                taskId = task.taskid
                startTask(task)
            } else {
                startMake(false)
            }
        }
    }

    /** The VIP queue was chosen: start again, past the queue check. */
    override fun onQueueRetry() {
        startMake(true)
    }

    /**
     * Starts again through the normal queue check, with force false.
     */
    override fun onQueueFree() {
        startMake(false)
    }

    override fun onBackPressed() {
        val id = taskId
        // Both must hold: a known id and isRunning. clearState runs only after the cancel request.
        if (id != null && isRunning()) {
            cancelTask(id)
            clearState()
        }
        super.onBackPressed()
    }
}
