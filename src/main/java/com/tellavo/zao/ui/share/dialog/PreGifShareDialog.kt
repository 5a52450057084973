/*
 * Drives a GIF's share sheet. When the dialog is ready, it starts an RxJava chain that reads
 * sessions on the io scheduler, maps them to ShareUserModel rows and fills the upper list on the
 * main thread. It fills the lower list from the share model's ways at once. Tapping a session row
 * marks it -1, sends shareToUser through ApiClient and then sets the row to 1 or 0 by the result.
 * Tapping a way routes by its type string to the inherited presenter, and onDestroyView disposes
 * the pending load through disposables.
 */
package com.tellavo.zao.ui.share.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.im.ShareUserModel
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.adapter2.ShareUserAdapter
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.share.adapter.ShareWayAdapter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Share sheet for a GIF, with a row of sessions to send to in-app and a row of external share
 * ways. bind must run before the dialog is shown, because getShareGif and onDialogReady read its
 * lateinit fields.
 */
class PreGifShareDialog : BaseShareDialog(), MvpCallback {

    /**
     * Set true only after a non-empty session list arrives; both the empty path and the error path
     * set it false.
     */
    private var hasShareUsers = false

    private lateinit var gif: Gif
    private lateinit var shareModel: ShareModel
    private lateinit var activity: BaseActivity

    private lateinit var shareUserRv: RecyclerView
    private lateinit var shareUserEmptyTv: TextView
    private lateinit var shareRv: RecyclerView

    /**
     * Holds the session-loading subscription so onDestroyView can dispose it, and the main-thread
     * consumer then no longer runs against views of a destroyed view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned only for a non-empty result, and before the row listener is attached, so the click
     * callbacks that use it always find it set.
     */
    private lateinit var shareUserAdapter: ShareUserAdapter

    fun bind(activity: BaseActivity,
             gif: Gif,
             shareModel: ShareModel) {
        this.activity = activity
        this.gif = gif
        this.shareModel = shareModel
    }

    override fun getShareGif(): Gif {
        return gif
    }

    override fun initViews() {
        shareUserRv = findView(R.id.shareUserRv) as RecyclerView
        shareUserRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        shareRv = findView(R.id.shareRv) as RecyclerView
        shareRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        shareUserEmptyTv = findView(R.id.shareUserEmptyTv) as TextView
    }

    override fun onDialogReady() {
        super.onDialogReady()

        loadShareUsers()

        // The ways row is filled synchronously, so it shows even while sessions are still loading
        // or if loading fails.
        val shareWays = shareModel.shareWays
        shareRv.adapter = ShareWayAdapter(shareWays, object : ShareWayAdapter.OnShareWayClickListener {
            override fun onShareWayClick(shareWayModel: ShareWayModel) {
                shareTo(shareWayModel)
            }
        })
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_pre_gif_share

    override fun getPeekHeight(): Int {
        return ViewUtils.getScreenHeight()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun loadShareUsers() {
        // sessions are loaded off the main thread and shown on the main thread
        val disposable = Observable.create(SessionLoader)
                .subscribeOn(Schedulers.io())
                .map(SessionToShareUserMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    // An empty list only makes the empty-state text visible, and shareUserRv is
                    // left without an adapter.
                    if (it.size == 0) {
                        hasShareUsers = false
                        shareUserEmptyTv.visibility = View.VISIBLE
                    } else {
                        hasShareUsers = true
                        shareUserAdapter = ShareUserAdapter(it)
                        shareUserRv.adapter = shareUserAdapter
                        shareUserAdapter.setListener(object : ShareUserAdapter.OnShareUserClickListener {
                            override fun onItemClick(position: Int, model: ShareUserModel) {
                                // For example, tapping position 2 sets that row's status to -1 and
                                // redraws it before the request; onSuccess then sets it to 1 and
                                // onFailure sets it back to 0, each redrawing row 2 again.
                                model.status = -1
                                EventTracker.trackShare("in_app", "gif_package", gif.clipId, gif.packageId, gif.title, false)
                                shareUserAdapter.notifyItemChanged(position)

                                // Here it is the list passed to the outer consumer, since
                                // onItemClick has no implicit parameter, so it[position] reads the
                                // list the adapter was given; the dialog itself is the MvpCallback
                                // handed to BaseSubscriber.
                                ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java)
                                        .shareToUser(it[position].getUserId(), gif.videoId), object : BaseSubscriber<ApiResult<Any>>(this@PreGifShareDialog, true) {
                                    override fun onSuccess(result: ApiResult<Any>) {
                                        it[position].status = 1
                                        shareUserAdapter.notifyItemChanged(position)

                                        // The in-app share is logged only after the server call
                                        // succeeds.
                                        presenter.logShare(gif.videoId, "video_gif", null, "in_app", null)
                                    }

                                    override fun onFailure(code: Int, message: String, dialogInfo: DialogInfo?) {
                                        // The failure message goes to openUrl before the row
                                        // status is reset and redrawn.
                                        openUrl(message)
                                        it[position].status = 0
                                        shareUserAdapter.notifyItemChanged(position)
                                    }
                                })
                            }
                        })
                    }
                }, Consumer {
                    // Errors from reading or mapping sessions leave the session row without an
                    // adapter and are only logged.
                    hasShareUsers = false

                    ZaoLog.logException("PreGifShareDialog", it)
                })
        disposables.add(disposable)
    }

    private fun shareTo(model: ShareWayModel) {
        // Every tap is tracked, including a type that matches no branch below, in which case
        // nothing else happens.
        EventTracker.trackShare(model.type, "zao_gif", gif.clipId, gif.packageId, gif.title, false)
        when (model.type) {
            "weixin" ->
                presenter.share(gif.videoId, "video_gif", "weixin", false, null)
            "qq" ->
                presenter.share(gif.videoId, "video_gif", "qq", false, null)
            "weibo" ->
                presenter.share(gif.videoId, "video_gif", "weibo", false, null)
            "save_video" -> {
                presenter.saveVideo()
                // Both save branches pass an empty string as the third logShare argument, whereas
                // the in-app share passes null.
                presenter.logShare(gif.videoId, "video_gif", "", "save_video", null)
            }
            "save_gif" -> {
                presenter.saveGifToAlbum()
                presenter.logShare(gif.videoId, "video_gif", "", "save_gif", null)
            }
        }
    }

    companion object
}
