/*
 * Runs a server-side task for a clip and a list of faces. createTask starts the task, taskCheck
 * polls its status, cancelTask stops it, and checkServerState queries queue info. Each call
 * launches in viewModelScope and passes its request and one of four LiveData holders to apiCall or
 * apiCallCheck, and observers read those holders through the getters. The volatile cancelled flag
 * is shared state: createTask clears it, cancelTask sets it, and the polling condition reads it.
 */
package com.tellavo.zao.myyh.faceselect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tellavo.zao.api.Result
import com.tellavo.zao.api.apiCall
import com.tellavo.zao.api.apiCallCheck
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.myyh.api.MagicPicApi
import com.tellavo.zao.myyh.bean.TaskCheckInfo
import com.tellavo.zao.myyh.bean.TaskInfo
import com.tellavo.zao.task.TaskStatus
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

open class TaskViewModel : ViewModel() {

    /**
     * Because of lazy, the service is built only on first access.
     */
    protected val repository: MagicPicApi by lazy {
        ApiClient.createService(MagicPicApi::class.java)
    }

    private val taskInfo = MutableLiveData<Result<TaskInfo>>()
    private val taskCheck = MutableLiveData<Result<TaskCheckInfo>>()
    private val jsonResult = MutableLiveData<Result<JsonElement>>()
    private val makeQueue = MutableLiveData<Result<MakeQueueInfo>>()

    fun getTaskInfo(): MutableLiveData<Result<TaskInfo>> = taskInfo
    fun getTaskCheck(): MutableLiveData<Result<TaskCheckInfo>> = taskCheck
    fun getJsonResult(): MutableLiveData<Result<JsonElement>> = jsonResult
    fun getMakeQueue(): MutableLiveData<Result<MakeQueueInfo>> = makeQueue

    /**
     * Volatile, so a write from one coroutine is visible to the thread that evaluates the polling
     * condition.
     */
    @Volatile
    private var cancelled: Boolean = false

    fun setCancelled(can: Boolean) {
        this.cancelled = can
    }

    fun isCancelled(): Boolean {
        return this.cancelled
    }

    fun createTask(guid: String, clipid: String, faceInfo: List<String>, isCompress: Boolean) {
        viewModelScope.launch {
            // Reset before the request, so a cancel from an earlier task does not end polling for
            // this one.
            setCancelled(false)
            apiCall(
                {
                    repository.startTask(
                        guid = guid,
                        clipId = clipid,
                        faceInfo = Gson().toJson(faceInfo),
                        checkUpLoadZip = if (isCompress) 1 else 0
                    )
                }, taskInfo
            )
        }
    }

    fun taskCheck(taskId: String) {
        viewModelScope.launch {
            // Keep polling every 2 seconds while the task is running or queued and not cancelled
            apiCallCheck(
                { repository.checkTask(taskId) },
                { !isCancelled() && ((it.status == TaskStatus.TASK_RUNNING.value) || (it.status == TaskStatus.TASK_QUEUE.value)) },
                2000, taskCheck
            )
        }
    }

    fun cancelTask(taskId: String) {
        // NonCancellable keeps the cancel request going even after viewModelScope is cancelled,
        // e.g. when the ViewModel is cleared.
        viewModelScope.launch(NonCancellable) {
            // Set before the request, so the polling condition turns false whatever the cancel
            // call returns.
            setCancelled(true)
            apiCall({ repository.cancelTask(taskId) }, jsonResult)
        }
    }

    fun checkServerState(clipId: String) {
        viewModelScope.launch {
            apiCall({ repository.queryTaskInfo(clipId) }, makeQueue)
        }
    }

}
