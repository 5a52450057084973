package com.tellavo.zao.myyh.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tellavo.zao.api.ApiException
import com.tellavo.zao.api.Result
import com.tellavo.zao.api.ResultMapper
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.TaskCheckInfo
import com.tellavo.zao.myyh.bean.TaskInfo
import com.tellavo.zao.myyh.faceselect.TaskViewModel
import com.tellavo.zao.task.TaskStatus
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Makes a 2D dance: starts the task with the role images, then polls it through [TaskViewModel].
 */
open class Dance2DPresenter : TaskViewModel() {

    protected open val type: MagicImgType = MagicImgType.DANCE_2D

    private var submitted = false
    /** Last progress seen of each task. */
    private val progress = HashMap<String, Long>()
    /** The task started for each clip. */
    private val clipTasks = HashMap<String, String>()

    fun startGenerate(clipId: String, useBg: Boolean, roleGuids: List<String>, force: Boolean) {
        viewModelScope.launch {
            setCancelled(false)
            getTaskInfo().value = Result.Loading()
            try {
                val task = ResultMapper<TaskInfo>().unwrap(repository.startDanceTask(type.type, clipId,
                    Gson().toJson(roleGuids), if (useBg) 1 else 0, if (force) 1 else 0))
                clipTasks[clipId] = task.taskid
                getTaskInfo().value = Result.Success(task)
            } catch (e: Exception) {
                getTaskInfo().value = Result.Error(e)
                // The server's queue is full or busy: ask for the queue state to offer a retry.
                if (e is ApiException && (e.code == 1005 || e.code == 1011)) checkServerState(clipId)
            }
        }
    }

    fun submitTask(taskInfo: TaskInfo) {
        submitted = true
        taskCheck(taskInfo.taskid)
    }

    fun updateProgress(taskId: String, count: Long) {
        progress[taskId] = count
    }

    fun removeClip(clipId: String) {
        clipTasks.remove(clipId)?.let { progress.remove(it) }
    }

    /** A task was submitted, is not cancelled and has not finished or failed yet. */
    fun isRunning(): Boolean {
        if (!submitted || isCancelled()) return false
        val status = ((getTaskCheck().value as? Result.Success)?.data)?.status ?: return true
        return status == TaskStatus.TASK_RUNNING.value || status == TaskStatus.TASK_QUEUE.value
    }

    fun taskResult(): LiveData<Result<TaskInfo>> = getTaskInfo()

    fun checkResult(): LiveData<Result<TaskCheckInfo>> = getTaskCheck()

    fun queueResult(): LiveData<Result<MakeQueueInfo>> = getMakeQueue()
}
