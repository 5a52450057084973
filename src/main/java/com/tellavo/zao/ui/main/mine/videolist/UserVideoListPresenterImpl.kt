/*
 * Pages the user's videos from the server 20 at a time, merges in-progress task videos into each
 * page and hands the result to the view. A refresh replaces the shared taskVideos list and posts
 * an event with its size and first cover. handleListResult then merges on a background task, and
 * only its onPostExecute advances loadedCount. Task entries merged into a page before the last one
 * are removed from taskVideos, so later pages do not repeat them. Delete, retry and collect-energy
 * calls report back through the view, and render calls AsyncTaskUtils.cancel under this instance's
 * tag.
 */
package com.tellavo.zao.ui.main.mine.videolist

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.models.uservideo.UservideoListModel
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.bean.BaseEvent
import com.tellavo.zao.video.api.VideoApiService
import com.google.gson.JsonElement
import com.mm.util.task.AsyncTaskUtils
import org.json.JSONArray
import org.json.JSONObject
import com.tellavo.zao.util.CommonUtil

class UserVideoListPresenterImpl(private val view: UserVideoListContract.View2?, lifecycle: Lifecycle) : BasePresenter(lifecycle), UserVideoListContract.Presenter {

    /**
     * The class name and hash code are combined so that background merges are started and
     * cancelled under a tag per presenter instance.
     */
    private val tag: String
        get() = javaClass.name + "@" + Integer.toHexString(hashCode())
    /**
     * Holds the task videos from the latest refresh. Pages consume it: a non-final page removes
     * each entry it merges, and the last page appends whatever is left.
     */
    private var taskVideos: MutableCollection<Video>? = ArrayList()
    /**
     * The offset for the next page request. It is reset to zero on refresh and advanced only after
     * a merge reaches onPostExecute.
     */
    private var loadedCount = 0
    private var autoLoadEnabled = true
    override fun refresh() {
        loadVideos(true)
    }

    override fun loadMore() {
        loadVideos(false)
    }

    private fun loadVideos(refresh: Boolean) {
        if (refresh) {
            loadedCount = 0
        }
        val service = ApiClient.createService(VideoApi::class.java)
        // Requests 20 items starting at loadedCount. Because the offset moves only after the
        // background merge finishes, the next loadMore should follow showData.
        val call = service.getProductionTasks(20, loadedCount)
        subscribeLegacy(call, object : ApiResultCallback<UservideoListModel<Video>>() {
            override fun onSuccess(result: UservideoListModel<Video>) {
                // Only a response with neither list counts as an error. A page with just one of
                // the two lists still goes on to the merge.
                if (result.lists == null && result.taskLists == null) {
                    view?.showError(refresh, null)
                    return
                }
                if (refresh) {
                    // Only a refresh replaces taskVideos. A null task list becomes an empty list,
                    // so the later merge code can use it with non-null assertions.
                    taskVideos = result.taskLists ?: ArrayList()
                    var cover = ""
                    var taskSize = 0
                    if (taskVideos != null && taskVideos!!.isNotEmpty()) {
                        taskSize = taskVideos!!.size
                        // The collection is copied to a list only to read its first element. With
                        // no tasks, the event carries [0, ""].
                        cover = taskVideos!!.toMutableList()[0].cover
                    }
                    EventBus.post(BaseEvent(12, listOf(taskSize, cover)))
                }
                if (view != null) {
                    handleListResult(refresh, result)
                }
            }

            override fun onFailure(code: Int, message: String?, t: Throwable?) {
                view?.showError(refresh, t)
            }
        })
    }

    // Merges the task entries that fall into the loaded page into the video list off the main thread
    private fun handleListResult(refresh: Boolean, model: UservideoListModel<Video>) {
        AsyncTaskUtils.execute(tag, object : AsyncTaskUtils.AsyncTaskBase<UservideoListModel<Video>, Any, List<Video>>(model) {
            override fun doInBackground(vararg params: UservideoListModel<Video>): List<Video> {
                val result: MutableList<Video> = ArrayList()
                if (model.lists?.isNotEmpty() == true) {
                    result.addAll(model.lists!!)
                    // When more pages follow, a task video is merged only while
                    // lastOne.compareTo(video) returns exactly 1, and the loop stops at the first
                    // one that does not. For example, if tasks A and B compare below the page's
                    // last video but C does not, A and B are added and removed from taskVideos,
                    // while C waits for a later page.
                    if (model.hasMore()) {
                        val lastOne = result[result.size - 1]
                        val ite: MutableIterator<*> = taskVideos!!.iterator()
                        while (ite.hasNext()) {
                            val video = ite.next() as Video
                            if (lastOne.compareTo(video) == 1) {
                                result.add(video)
                                ite.remove()
                            } else {
                                break
                            }
                        }
                        result.sort()
                    } else {
                        if (!taskVideos!!.isEmpty()) {
                            result.addAll(taskVideos!!)
                            result.sort()
                        }
                    }
                } else {
                    // An empty or missing video list shows the task videos alone, in their
                    // original order and without sorting.
                    if (!taskVideos!!.isEmpty()) {
                        result.addAll(taskVideos!!)
                    }
                }
                return result
            }

            override fun onPostExecute(videos: List<Video>?) {
                // The offset grows by the server's count rather than by the merged list's size.
                // For example, a page of 20 videos plus 3 merged tasks still advances the offset
                // by the count the server reports.
                loadedCount += model.count
                view?.showData(videos!!, refresh, model.hasMore(), true)
            }
        })
    }

    /**
     * Each video with serviceTaskStatus 2 is sent as a task by its taskid, and any other video is
     * sent as a video by its videoid. All items go in one JSON array in a single request.
     */
    fun deleteVideos(videoIds: Collection<Video>) {
        val array = JSONArray()
        for (v in videoIds) {
            val item = JSONObject()
            if (v.serviceTaskStatus == 2) {
                item.put("type", "task")
                item.put("taskid", v.taskId)
            } else {
                item.put("type", "video")
                item.put("videoid", v.videoId)
            }
            array.put(item)
        }
        val service = ApiClient.createService(VideoApiService::class.java)
        val url = CommonUtil.toTextRequestBody(array.toString())
        val observable = service.removeVideoAndFailTask(url)
        subscribeTo(observable, object : BaseSubscriber<ApiResult<JsonElement>>() {
            override fun onSuccess(result: ApiResult<JsonElement>?) {
                // Success asks the view to show refreshing, while failure runs the base handling
                // first and then turns refreshing off.
                this@UserVideoListPresenterImpl.view?.setRefreshing(true)
            }

            override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
                super.onFailure(code, message, dialogInfo)
                this@UserVideoListPresenterImpl.view?.setRefreshing(false)
            }
        })
    }

    /**
     * The row position is passed back untouched so the view can update that row. A failure is
     * ignored and produces no callback.
     */
    fun retryTask(position: Int, taskid: String) {
        val api = ApiClient.createService(VideoApi::class.java)
        subscribeLegacy(api.retryTask(taskid), object : ApiResultCallback<MakeRetryModel>() {
            override fun onSuccess(result: MakeRetryModel) {
                view?.onRetry(position, result)
            }

            override fun onFailure(code: Int, message: String?, t: Throwable?) {}
        })
    }

    /**
     * Calls the task service's cancelTask endpoint and, on success, reports the task id to the
     * view with a null energy value.
     */
    fun collectEnergy(taskid: String) {
        val service = ApiClient.createService(TaskApi::class.java)
        val observable = service.cancelTask(taskid)
        subscribeTo(observable, object : BaseSubscriber<ApiResult<JsonElement>>(view, true) {
            override fun onSuccess(result: ApiResult<JsonElement>) {
                this@UserVideoListPresenterImpl.view?.onEnergyCollected(taskid, null)
            }
        })
    }

    /**
     * After the base render, any background merge queued under this presenter's tag is handed to
     * AsyncTaskUtils.cancel.
     */
    override fun render() {
        super.render()
        AsyncTaskUtils.cancel(tag)
    }
}
