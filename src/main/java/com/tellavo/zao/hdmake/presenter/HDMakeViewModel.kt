/*
 * Drives a server-side HD synthesis task for one video id: make starts it, check polls for its
 * result, refreshHDStatus fetches progress and cancel stops it. Each call launches in
 * viewModelScope and passes the request and a private MutableLiveData to apiCall or apiCallCheck.
 * Most of these LiveData are exposed read-only. The volatile cancelled flag links cancel and check
 * across coroutines, and make clears it for a new task.
 */
package com.tellavo.zao.hdmake.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tellavo.zao.api.Result
import com.tellavo.zao.api.apiCall
import com.tellavo.zao.api.apiCallCheck
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.hdmake.api.HDMakeApi
import com.tellavo.zao.hdmake.bean.HDCheckResult
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.task.TaskStatus
import com.google.gson.JsonElement
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlin.jvm.Volatile

class HDMakeViewModel : ViewModel() {
    private val api: HDMakeApi by lazy {
        ApiClient.createService(HDMakeApi::class.java)
    }

    private val makeResult: MutableLiveData<Result<Any>> = MutableLiveData()
    val makeLiveData: LiveData<Result<Any>> get() = makeResult
    private val checkResult: MutableLiveData<Result<HDCheckResult>> = MutableLiveData()
    val qualityResult: LiveData<Result<HDCheckResult>> get() = checkResult
    /**
     * No public getter exists, so cancel outcomes are stored here but cannot be observed from
     * outside.
     */
    private val cancelResult: MutableLiveData<Result<JsonElement>> = MutableLiveData()

    private val statusResult: MutableLiveData<Result<HDStatusInfo>> = MutableLiveData()
    val statusLiveData: LiveData<Result<HDStatusInfo>> get() = statusResult

    fun refreshHDStatus(videoId: String) = viewModelScope.launch {
        apiCall({
            api.getTaskStatus(videoId)
        }, statusResult)
    }

    fun make(videoId: String) = viewModelScope.launch {
        // Cleared before the request so an earlier cancel does not stop polling for this new task.
        cancelled = false
        apiCall({
            api.createTask(videoId)
        }, makeResult)
    }

    // Set by cancel() to stop the polling in check()
    @Volatile
    private var cancelled = false

    fun check(videoId: String, interval: Long) = viewModelScope.launch {
        apiCallCheck({
            api.getTaskResult(videoId)
        }, {
            // True only while not cancelled and the status is running or queued; any other status
            // makes it false.
            !cancelled && (it.status == TaskStatus.TASK_RUNNING.value || it.status == TaskStatus.TASK_QUEUE.value)
        }, interval, checkResult)
    }

    // Runs in NonCancellable so the cancel request is still sent when the scope is cleared
    fun cancel(videoId: String) = viewModelScope.launch(NonCancellable) {
        // Set before the request so check's condition turns false even if the cancel call fails.
        cancelled = true
        apiCall({ api.cancelTask(videoId) }, cancelResult)
    }
}
