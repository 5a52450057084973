/*
 * Decides which photo studio screen to open for a style id. With no id it goes straight to the
 * style list. Otherwise it fetches the styles, and the success callback opens the album preview or
 * falls back to the style list. The activity is reached only through a weak reference. When the
 * activity is also a Presenter, the request is registered with it as a disposable.
 */
package com.tellavo.zao.photostudio.launcher

import android.app.Activity
import android.text.TextUtils
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.mvp.Presenter
import com.tellavo.zao.photostudio.api.PhotoStudioApi
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.photostudio.bean.PhotoStyleResult
import com.tellavo.zao.photostudio.view.PhotoAlbumPreviewActivity
import com.tellavo.zao.photostudio.view.PhotoStudioStyleListActivity
import java.lang.ref.WeakReference

object PhotoStudioLauncher {

    fun openStyleOrPreview(topActivity: Activity, id: String?) {
        // A null or empty id skips the network call entirely.
        if (TextUtils.isEmpty(id)) {
            PhotoStudioStyleListActivity.start(topActivity, null)
            return
        }

        var mvpCallback: MvpCallback? = null
        var withCallback = false
        // An activity that is an MvpCallback is handed to the subscriber, with the flag set to
        // match.
        if (topActivity is MvpCallback) {
            mvpCallback = topActivity
            withCallback = true
        }
        var presenter: Presenter? = null
        if (topActivity is Presenter) {
            presenter = topActivity
        }

        // The activity is held weakly so the pending request does not keep a finished activity
        // alive; if it is gone, neither screen opens.
        val ref = WeakReference<Activity>(topActivity)

        val api = ApiClient.createService(PhotoStudioApi::class.java)
        val subscription =
            ApiClient.subscribeFlowable(api.styles, object :
                BaseSubscriber<ApiResult<PhotoStyleResult>>(
                    mvpCallback,
                    withCallback
                ) {

                override fun onSuccess(result: ApiResult<PhotoStyleResult>?) {
                    val data = result?.data
                    val styles = data?.styleList
                    // For example, labels ["a", "b"] with id "b" give true; a null result or a
                    // null list gives false.
                    val exists = styles?.any { it.label == id } ?: false
                    // Opens the preview only for a listed style with status 1, else the style list
                    if (exists && result!!.data.avatarStatus == 1) {
                        ref.get()?.let {
                            val paintings = ArrayList<PhotoStyle>()
                            paintings.addAll(styles!!)
                            PhotoAlbumPreviewActivity.start(it, id!!, paintings)
                            // let is inline, so this return leaves onSuccess and skips the
                            // style-list fallback below.
                            return
                        }
                    }
                    ref.get()?.let {
                        PhotoStudioStyleListActivity.start(it, null)
                    }
                }
            })

        // Registering lets the presenter dispose of the request; without a Presenter, nothing here
        // disposes of it.
        if (presenter != null && subscription != null) {
            presenter.addDisposable(subscription)
        }
    }
}
