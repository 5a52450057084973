/*
 * Click, dialog and request callbacks that each hold the GifDetailActivity and act on its current
 * gif. The share paths here all go through requestShare, which fetches a fresh share model and
 * hands it to showShareDialog. The verify and friend-share callbacks call it again after their
 * step succeeds, so the flow restarts with the server's new answer. Deleting sends the gif's id
 * under its package id, broadcasts the deletion and closes the page. Requests are registered with
 * the activity through addDisposable.
 */
package com.tellavo.zao.gif.view

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.broadcast.BroadcastUtils
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// The listeners and callbacks of GifDetailActivity.

/** Asks the server for the gif's share model, then runs the activity's share flow. */
private fun requestShare(activity: GifDetailActivity) {
    // Does nothing when the activity has no gif.
    val gif = activity.gif ?: return
    activity.addDisposable(ApiClient.subscribeFlowable(
            ApiClient.createService(ShareApi2::class.java).getShareModel("share", "video_gif", gif.videoId),
            object : BaseSubscriber<ApiResult<ShareModel>>(activity, true) {
                override fun onSuccess(result: ApiResult<ShareModel>?) {
                    // A null title is shown as an empty string; a result without data shows
                    // nothing.
                    result?.data?.let { activity.showShareDialog(gif.title ?: "", it) }
                }
            }))
}

class ShareClickListener(private val activity: GifDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        requestShare(activity)
    }
}

/** A tap on the gif closes the page. */
class ActionClickListener(private val activity: GifDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

class DeleteClickListener(private val activity: GifDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showDeleteConfirmDialog()
    }
}

/** Deletes the gif from its package on the server and closes the page on success. */
class ConfirmDeleteListener(private val activity: GifDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        val gif = activity.gif ?: return
        val request = JsonObject()
        // The body maps the package id to an array of video ids, e.g. {"p1": ["v9"]} for one gif.
        request.add(gif.packageId, JsonArray().apply { add(gif.videoId) })
        activity.addDisposable(ApiClient.createService(VideoApi::class.java).deleteGifs(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response that is not a success shows the server's message, or a fixed text
                    // when it has none; a network error shows the fixed text.
                    if (it.isSuccess) {
                        // Tells other screens which video was deleted before the page closes.
                        BroadcastUtils.sendBroadcast(Intent("gif.delete").putExtra("data", gif.videoId))
                        activity.finish()
                    } else activity.showToast(it.message ?: "删除失败，请稍后再试")
                }, { activity.showToast("删除失败，请稍后再试") }))
    }
}

/**
 * Holds no state, so one shared instance serves every dialog.
 */
object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/** Takes the gif's playable url from its loaded video profile. */
class LoadVideoCallback(private val gif: Gif, view: MvpCallback?, showLoading: Boolean,
                        private val activity: GifDetailActivity) : BaseSubscriber<ApiResult<VideoClip>>(view, showLoading) {
    override fun onSuccess(result: ApiResult<VideoClip>?) {
        // A missing url leaves the gif's current url as it was.
        result?.data?.url?.let { gif.url = it }
    }
}

/** Face verification passed: the verify sheet closes and the share flow starts again. */
class VerifyCallback(private val activity: GifDetailActivity) : VerifyController.VerifyCallback {
    override fun onVerifyPass() {
        // Closes the verify sheet before the share model is requested again.
        activity.shareVerifyDialog.dismissDialog()
        requestShare(activity)
    }

    override fun onVerifyFail() {
    }
}

class ShareVerifyCallback(private val activity: GifDetailActivity) : ShareVerifyDialog.VerifyListener {
    override fun onVerify(shareModel: ShareModel) {
        // Only the first verify feature entry is used; its level, feature id, face id and
        // thumbnail go to the verify service together with the literal 1 and a null argument.
        val info = shareModel.verifyFeatureInfo[0]
        activity.featureVerifyService.startVerify(activity, 1, info.verifyLevel, info.featureId,
                info.remoteFaceId, null, info.thumbRaw)
    }
}

/** The gif must first go to the listed friends; once sent, the share flow starts again. */
class FriendShareCallback(private val activity: GifDetailActivity, private val shareModel: ShareModel,
                          private val shareText: String) : PreVideoShareFriendDialog.ShareFriendListener {
    override fun onShare() {
        val gif = activity.gif ?: return
        // User ids are joined by commas, e.g. "12,34" for two friends.
        val users = shareModel.needShareFriendUsers.joinToString(",") { it.getUserId() }
        activity.addDisposable(ApiClient.subscribeFlowable(
                ApiClient.createService(ShareApi2::class.java).shareToFriends(users, gif.videoId),
                object : BaseSubscriber<ApiResult<Any>>(activity, true) {
                    override fun onSuccess(result: ApiResult<Any>?) {
                        // Once the send succeeds, the share model is fetched again.
                        requestShare(activity)
                    }
                }))
    }
}
