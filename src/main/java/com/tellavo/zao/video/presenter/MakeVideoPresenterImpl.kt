/*
 * Drives the network work behind the video clip screen. It loads a clip by id, by detail, by join
 * code or by recommendation, toggles favorites and fetches report reasons. It also checks the make
 * queue and creates, retries, cancels or opens make tasks. Each method builds a service through
 * ApiClient, subscribes through the base presenter or ApiClient, and passes results to the
 * VideoEditContract.View2 view. Clip loads store the returned id in clipId, which setFavorite and
 * requestMakeVideo later read together with the sourceId and templateId fixed at construction.
 * checkMakeQueue can lead into makeVideo, which runs the blocking requestMakeVideo inside a
 * Flowable, and share results go to a ShareConfigPresenter built on the same view.
 */
package com.tellavo.zao.video.presenter

import io.reactivex.observers.DisposableObserver
import androidx.lifecycle.Lifecycle
import com.galravan.mdlog.MDLog
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.RecommendVideoClip
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.models.uservideo.UservideoListModel
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.share.contract.ShareContract
import com.tellavo.zao.ui.share.presenter.ShareConfigPresenter
import com.tellavo.zao.util.LazyFlagHolder
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.contract.VideoEditContract
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

class MakeVideoPresenterImpl : BasePresenter, ShareContract.ResultCallback, VideoEditContract.Presenter {
    /**
     * Current clip id. It starts from the constructor and is replaced by the id of each clip a
     * load returns, so favorite and make requests target the last loaded clip.
     */
    private var clipId: String?
    private var sourceId: String?
    private var templateId: String?
    private var fromRecommend: Boolean = false
    private var view: VideoEditContract.View2
    /**
     * Lets only one recommendation request run at a time; it is cleared on both success and
     * failure.
     */
    private var loading = false
    /**
     * Cached report reasons. Only a non-empty list is served from this cache, so a null or empty
     * reply makes the next loadReportModels call fetch again.
     */
    private var reportModels: ArrayList<ReportModel>? = null
    private val sharePresenter: ShareConfigPresenter

    constructor(lifecycle: Lifecycle, view: VideoEditContract.View2, clipId: String? = null, sourceId: String? = null, templateId: String? = null, fromRecommend: Boolean = false) : super(lifecycle) {
        this.view = view
        // The view must also implement ShareContract.ShareActions, or this cast throws
        // ClassCastException during construction.
        this.sharePresenter = ShareConfigPresenter(view as ShareContract.ShareActions)
        this.clipId = clipId
        this.sourceId = sourceId
        this.templateId = templateId
        this.fromRecommend = fromRecommend
    }

    fun setClipId(clipId: String?) {
        this.clipId = clipId
    }

    override fun setFavorite(favorite: Boolean) {
        val clipId = this@MakeVideoPresenterImpl.clipId
        // With no clip id yet, no request is made and the view gets no feedback.
        if (clipId != null) {
            // True calls addCollect and false calls removeCollect. The callback shows progress and
            // chooses its toast from the same flag.
            ApiClient.subscribe(if (favorite) ApiClient.createService(TaskApi::class.java).addCollect(clipId) else ApiClient.createService(TaskApi::class.java).removeCollect(clipId), FavoriteToggleCallback(view, true, this, favorite))
        }
    }

    override fun loadClip(clipId: String, faceArray: String?) {
        subscribeLegacy(
            if (fromRecommend) {
                // LazyFlagHolder.getFlag() is sent as 1 or 0, the same way in every clip request here.
                ApiClient.createService(VideoApiService::class.java).getMyyhProfile((if (LazyFlagHolder.getFlag()) 1 else 0), clipId, faceArray)
            } else {
                ApiClient.createService(VideoApiService::class.java).getProfileClip((if (LazyFlagHolder.getFlag()) 1 else 0), clipId, faceArray)
            }, object : ApiResultCallback<VideoClip?>() {
                override fun onSuccess(result: VideoClip?) {
                    if (result != null) {
                        // Keeps the server's id so later favorite and make calls use it; a null
                        // result leaves the previous clipId in place.
                        setClipId(result.id)
                    }
                    view.showClip(result)
                }

                override fun handleError(info: DialogInfo?, code: Int, msg: String?, tr: Throwable?) {
                    // Code 1007 skips the default error handling, so only onFailure reacts to it,
                    // clearing the clip and then calling onClipMissing.
                    if (code != 1007) {
                        super.handleError(info, code, msg, tr)
                    }
                }

                override fun onFailure(code: Int, msg: String?, tr: Throwable?) {
                    view.showClip(null)
                    if (code == 1007) {
                        view.onClipMissing()
                    }
                }
            } as DisposableObserver<ApiResult<VideoClip>>)
    }

    /**
     * Same flow as loadClip but against the detail endpoint, with default error handling for every
     * code.
     */
    override fun loadClipDetail(clipId: String, faceArray: String?) {
        subscribeLegacy(ApiClient.createService(VideoApiService::class.java).getContentDetail((if (LazyFlagHolder.getFlag()) 1 else 0), clipId, faceArray), object : ApiResultCallback<VideoClip?>() {
            override fun onSuccess(result: VideoClip?) {
                if (result != null) {
                    setClipId(result.id)
                }
                view.showClip(result)
            }

            override fun onFailure(code: Int, msg: String?, tr: Throwable?) {
                view.showClip(null)
            }
        } as DisposableObserver<ApiResult<VideoClip>>)
    }

    override fun loadRecommendClip(clipId: String, sourceClipId: String, interestedClips: List<String>, browseSession: String, currentClipId: String, lastClipId: String, faceArray: String?) {
        if (loading) {
            MDLog.i("ZAO", "loadRecommendClip is loading")
            return
        }
        loading = true
        MDLog.i("ZAO", "loadRecommendClip clipId=%s sourceClipId=%s browseSession=%s currentClipId=%s", clipId, sourceClipId, interestedClips.toString(), currentClipId)
        // The request body, for example
        // {"browse_session":"s","source_clipid":"a","current_clipid":"b","last_clipid":"c","interested_clips":["x","y"]},
        // is sent as a JSON string.
        val jsonObject = JSONObject()
        jsonObject.putOpt("browse_session", browseSession)
        jsonObject.putOpt("source_clipid", sourceClipId)
        jsonObject.putOpt("current_clipid", currentClipId)
        jsonObject.putOpt("last_clipid", lastClipId)
        jsonObject.putOpt("interested_clips", JSONArray(interestedClips))
        // sourceId comes from the constructor rather than from this call's arguments, and the
        // subscriber shows no progress indicator.
        subscribeTo(ApiClient.createService(VideoApiService::class.java).getNextRecommendClip((if (LazyFlagHolder.getFlag()) 1 else 0), clipId, jsonObject.toString(), sourceId, faceArray), object : BaseSubscriber<ApiResult<RecommendVideoClip>>(view, false) {
            override fun onSuccess(result: ApiResult<RecommendVideoClip>?) {
                val recommendClip = result!!.data
                // Each returned clip is tagged isFromRecommendApi = 1 before display; a null or
                // empty list shows the empty state instead.
                if (recommendClip.clipList != null && !recommendClip.clipList.isNullOrEmpty()) {
                    for (item in recommendClip.clipList) {
                        item.isFromRecommendApi = 1
                    }
                    this@MakeVideoPresenterImpl.view.showRecommendClips(recommendClip.clipList)
                } else {
                    this@MakeVideoPresenterImpl.view.showEmpty()
                }
                loading = false
            }

            override fun onFailure(code: Int, msg: String?, info: DialogInfo?) {
                loading = false
                this@MakeVideoPresenterImpl.view.showEmpty()
            }
        })
    }

    override fun loadClipByJoinCode(joinCode: String) {
        subscribeLegacy(ApiClient.createService(VideoApiService::class.java).getTogetherInfo(joinCode), object : ApiResultCallback<VideoClip?>() {
            override fun onSuccess(result: VideoClip?) {
                if (result != null) {
                    setClipId(result.id)
                }
                view.showClip(result)
            }

            override fun onFailure(code: Int, msg: String?, tr: Throwable?) {
                view.showClip(null)
            }
        } as DisposableObserver<ApiResult<VideoClip>>)
    }

    override fun loadReportModels() {
        // A list loaded earlier is shown again without a request.
        if (reportModels != null && reportModels.isNullOrEmpty().not()) {
            view.showReportModels(reportModels!!)
            return
        }

        subscribeTo(ApiClient.createService(TaskApi::class.java).getReportConfig("clip"), object : BaseSubscriber<ApiResult<ArrayList<ReportModel>>>(view, true) {
            override fun onSuccess(result: ApiResult<ArrayList<ReportModel>>?) {
                reportModels = result!!.data
                if (reportModels != null && !reportModels.isNullOrEmpty()) {
                    this@MakeVideoPresenterImpl.view.showReportModels(reportModels!!)
                }
            }
        })
    }

    override fun checkMakeQueue(faceArray: JSONArray, clipId: String) {
        val view = view
        subscribeTo(ApiClient.createService(TaskApi::class.java).getTaskQueueInfo(clipId), object : BaseSubscriber<ApiResult<MakeQueueInfo>>(view, true) {
            override fun onSuccess(result: ApiResult<MakeQueueInfo>?) {
                // The result must be non-null here. Its status then selects a branch, and a status
                // outside 0 to 3 matches none, so nothing is shown.
                val MakeQueueModel = result!!.data
                // status 0 starts making right away, 1 to 3 show the queue status
                when (MakeQueueModel.status) {
                    // Starts making with priorType 1 and the join code read from the view.
                    0 ->
                        makeVideo(faceArray, 1, view.joinCode)
                    1 ->
                        view.showQueueStatus(faceArray, MakeQueueModel)
                    2 ->
                        view.showQueueStatus(faceArray, MakeQueueModel)
                    3 ->
                        view.showQueueStatus(faceArray, MakeQueueModel)
                }
            }
        })
    }

    override fun makeVideo(faceArray: JSONArray, priorType: Int, joinCode: String) {
        // Wraps the blocking requestMakeVideo so it runs only when subscribeTo subscribes,
        // emitting one result and then completing. An IOException thrown there ends the stream
        // with an error instead.
        val flowable = Flowable.create(object : FlowableOnSubscribe<ApiResult<MakeModel>> {
            @Throws(IOException::class)
            override fun subscribe(emitter: FlowableEmitter<ApiResult<MakeModel>>) {
                emitter.onNext(requestMakeVideo(faceArray, priorType, joinCode))
                emitter.onComplete()
            }
        }, BackpressureStrategy.LATEST)
        subscribeTo(flowable, object : BaseSubscriber<ApiResult<MakeModel>>(view, true) {
            override fun onSuccess(result: ApiResult<MakeModel>?) {
                val MakeModel = result!!.data
                this@MakeVideoPresenterImpl.view.showMakeResult(MakeModel, true)
            }
        })
    }

    @Throws(IOException::class)
    override fun requestMakeVideo(faceArray: JSONArray, priorType: Int, joinCode: String): ApiResult<MakeModel> {
        // Reads the stored sourceId, clipId and templateId, so the last clip load decides which
        // clip is made; the face array is sent as its JSON string.
        val call = ApiClient.createService(TaskApi::class.java).createMakeTaskCall(sourceId, null, null, clipId, joinCode, faceArray.toString(), 0, priorType, templateId, priorType)
        // execute() runs the request on the calling thread, and a response with no body throws
        // NullPointerException here.
        return call.execute().body()!!
    }

    /**
     * Forwards share results unchanged to sharePresenter.
     */
    override fun onResult(id: String, source: String) {
        sharePresenter.onResult(id, source)
    }

    override fun openVideoByTaskId(taskId: String) {
        // Only the first 20 production tasks, from offset 0, are searched, so a task beyond them
        // ends in the error message.
        subscribeLegacy(ApiClient.createService(VideoApi::class.java).getProductionTasks(20, 0), object : ApiResultCallback<UservideoListModel<Video>>() {
            override fun onSuccess(result: UservideoListModel<Video>) {
                val lists = result.lists
                // A null list leads to no view call at all.
                if (lists != null) {
                    var mVideo: Video? = null
                    for (video in lists) {
                        if (video.taskId == taskId) {
                            mVideo = video
                            break
                        }
                    }
                    if (mVideo != null) {
                        view.showVideo(mVideo)
                        // After the view opens the video, a BaseEvent with code 9 and the task id
                        // is posted.
                        EventBus.post(BaseEvent(9, mVideo.taskId))
                    } else {
                        view.showMessage("发生错误，请稍后再试E3")
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?, tr: Throwable?) {

            }
        } as DisposableObserver<ApiResult<UservideoListModel<Video>>>)
    }

    override fun retryMake(taskId: String) {
        ApiClient.subscribe(ApiClient.createService(VideoApi::class.java).retryTaskFlowable(taskId), object : BaseSubscriber<ApiResult<MakeRetryModel>>(view, true) {
            override fun onSuccess(result: ApiResult<MakeRetryModel>?) {
                // A null result shows a retry error message; otherwise the data is passed on as it
                // is.
                if (result != null) {
                    val mRetryResult = result.data
                    this@MakeVideoPresenterImpl.view.showRetryResult(mRetryResult)
                } else {
                    view.showMessage("重试错误，请稍后再试")
                }
            }
        })
    }

    override fun cancelMake(taskId: String) {
        ApiClient.subscribe(ApiClient.createService(VideoApi::class.java).removeTask(taskId), object : BaseSubscriber<ApiResult<JSONObject>>(view, true) {
            override fun onSuccess(result: ApiResult<JSONObject>?) {
                // The response content is ignored, so any successful reply counts as removed.
                this@MakeVideoPresenterImpl.view.onTaskRemoved()
            }
        })
    }

    /**
     * One callback serves both favorite directions. favorite picks which toast to show, and either
     * way a BaseEvent with code 15 is posted to EventBus.
     */
    private class FavoriteToggleCallback(view: MvpCallback, showProgress: Boolean, private val presenter: MakeVideoPresenterImpl, private val favorite: Boolean) : BaseSubscriber<ApiResult<Any>>(view, showProgress) {
        override fun onSuccess(result: ApiResult<Any>?) {
            if (favorite) {
                Toaster.show("收藏成功")
            } else {
                Toaster.show("取消收藏成功")
            }
            EventBus.post(BaseEvent(15))
        }
    }
}
