/*
 * Shows one gif as a looping video page, with buttons to make a new gif from the same package,
 * share it, save it or open the more menu. The gif comes from the arguments set by newInstance.
 * initViews requests the video by its id, and onMediaUpdated copies the received url into gif and
 * fixes the more icon by owner. Playback starts in whichever of onResume or onMediaUpdated first
 * sees a non-empty url, and onPause stops it. Share and save both call shareOrSave, whose response
 * reaches share() through ShareResultCallback. share() then opens a verify dialog, a friends
 * dialog or the share preview.
 */
package com.tellavo.zao.gif.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.share.ShareVerifyFeatureInfo
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.dialog.PreGifShareDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.contract.ReplaceContract
import com.tellavo.zao.video.presenter.VideoPreviewPresenter
import com.tellavo.zao.video.view.BaseVideoPreFragment
import com.tellavo.zao.video.view.VideoPreviewAct
import com.mm.player.VideoView
import com.mm.util.StringUtils2

class GifDetailFragment : BaseVideoPreFragment(), ShareDialogContract.ShareDialogView,
    ReplaceContract.ReplacePresenter {

    private lateinit var videoView: VideoView

    /**
     * Set only in initViews. ShareResultCallback and getShareGif read it from outside.
     */
    var gif: Gif? = null
        private set

    /**
     * True only between a videoView.play and the matching videoView.stop.
     */
    private var urlLoaded: Boolean = false

    /**
     * Assigned only in share() when the model needs verification. onVerifyPass dismisses it, so a
     * pass is expected only after that dialog was shown.
     */
    private lateinit var shareVerifyDialog: ShareVerifyDialog
    private lateinit var featureVerifyService: VerifyController

    /**
     * Stays -1 only when the fragment has no arguments. Bundle.getInt gives 0 for a missing key.
     */
    private var position: Int = -1

    private lateinit var moreImg: ImageView
    private lateinit var closeTv: TextView

    private lateinit var saveTv: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_gif_detail
    }

    /**
     * Property initializers run in declaration order at construction, so this and verifyCallback
     * exist before initViews uses them.
     */
    private val videoPresenter = VideoPreviewPresenter(this, lifecycle)
    val sharePresenter = SharePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.let {
            position = it.getInt("key_pos")
        }
    }

    override fun initViews(contentView: View) {
        featureVerifyService = VerifyController(this, verifyCallback)
        // Throws if the fragment was not built by newInstance or otherwise given arguments.
        val b = arguments!!
        gif = b.getParcelable("extra_gif")
        // When gif is null, initViews returns before videoView and the click handlers are set up.
        // onResume and onMediaUpdated reach videoView only through gif, so they skip it too.
        if (gif == null) {
            ToastUtil.show("参数错误 videoId")
            return
        }
        videoView = fview(R.id.gif_detail_videoview)
        videoView.setScaleType(4)

        // Needs a non-empty packageId. It passes both the packageId and the clipId of the same gif
        // to MakeGifActivity.
        findViewAndSetClick<View>(R.id.gif_detail_btn_make, View.OnClickListener {
            gif?.let {
                if (StringUtils2.isEmpty(it.packageId)) {
                    showToast("参数错误 packageId")
                    return@OnClickListener
                }
                MakeGifActivity.startWithClip(context!!, it.packageId, gif!!.clipId)
            }
                ?: showToast("参数错误 profile")
        })

        // Share and save differ only in the isSave flag given to shareOrSave.
        fview<View>(R.id.shareLayout)
            .setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    shareOrSave(false)
                }

            })

        moreImg = fview(R.id.moreImg)
        closeTv = fview(R.id.closeTv)
        closeTv.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                activity?.finish()
            }
        })
        saveTv = fview(R.id.saveTv)
        saveTv.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                shareOrSave(true)
            }

        })

        // gif is non-null here because of the early return above.
        videoPresenter.loadVideo(gif!!.videoId)
    }

    /**
     * Forwards every result to both handlers. ShareHelper comes first, then the verify controller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
        featureVerifyService.handleResult(requestCode, resultCode, data)
    }

    /**
     * On a pass it does not reuse the old model. It requests a fresh share model through
     * shareOrSave(false).
     */
    private val verifyCallback = object : VerifyController.VerifyCallback {
        override fun onVerifyPass() {
            shareVerifyDialog.dismissDialog()
            shareOrSave(false)
        }

        override fun onVerifyFail() {
        }

    }

    override fun showError(errorMsg: String) {

    }


    /**
     * Sends the action ("save" or "share"), the fixed type "video_gif" and the videoId with a
     * loading indicator. ShareResultCallback then decides between saving and calling share().
     */
    private fun shareOrSave(isSave: Boolean) {
        gif?.let {
            val type = "video_gif"
            val action = if (isSave) "save" else "share"
            val videoShareService = ApiClient.createService(ShareApi2::class.java)
            ApiClient.subscribe(
                videoShareService.getShareModel(action, type, it.videoId),
                ShareResultCallback(it, this, true, this, isSave)
            )
        }
            ?: ToastUtil.show("表情信息错误，请售后再试")
    }

    override fun showShareDialog(shareWayType: String, second: String?, third: String?) {

    }

    /**
     * Verification is checked before the friend-share requirement. Only a model that needs neither
     * gets the preview share dialog.
     */
    fun share(videoId: String, shareModel: ShareModel) {
        if (shareModel.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.bind(
                shareModel,
                object : ShareVerifyDialog.VerifyListener {
                    override fun onVerify(data: ShareModel) {
                        val featureInfo: ShareVerifyFeatureInfo =
                            data.verifyFeatureInfo[0]
                        featureVerifyService.startVerify(
                            activity!! as BaseActivity, 1,
                            featureInfo.verifyLevel, featureInfo.featureId, featureInfo.remoteFaceId,
                            null, featureInfo.thumbRaw
                        )
                    }
                })
            shareVerifyDialog.showSafely(childFragmentManager, "shareVerifyDialog")
        } else if (shareModel.needShareFriend()) {
            // An empty friend list stops here and shows a toast.
            if (shareModel.needShareFriendUsers.isEmpty()) {
                showToast("好友数据异常，请稍后再试")
                return
            }
            val dialog = PreVideoShareFriendDialog(shareModel.needShareFriendUsers,
                object : PreVideoShareFriendDialog.ShareFriendListener {
                    override fun onShare() {
                        // comma-separated ids of the friends to share with
                        var users: String = ""
                        // For friends with ids 7, 12 and 30 this builds "7,12,30". The index check
                        // leaves out a trailing comma.
                        for ((index, item) in shareModel.needShareFriendUsers.withIndex()) {
                            users = users + item.getUserId()
                            if (index != shareModel.needShareFriendUsers.size - 1) {
                                users = users + ","
                            }
                        }
                        ApiClient.subscribe(
                            ApiClient.createService(ShareApi2::class.java)
                                .shareToFriends(users, videoId), object : BaseSubscriber<ApiResult<Any>>(
                                this@GifDetailFragment, true
                            ) {
                                // After the friends share succeeds, it asks for the share model
                                // again, which starts the branching in share() once more.
                                override fun onSuccess(result: ApiResult<Any>?) {
                                    shareOrSave(false)
                                }
                            })

                    }

                })
            dialog.showSafely(childFragmentManager, "shareFriendDialog")
        } else {
            // A null gif only shows the toast. A non-null gif also needs an attached activity
            // before the dialog opens.
            if (gif == null) {
                ToastUtil.show("表情信息错误，请售后再试")
            }
            gif?.let { gifProfile ->
                activity?.let {
                    val dialog = PreGifShareDialog()
                    dialog.bind(it as BaseActivity, gifProfile, shareModel)
                    dialog.showSafely(childFragmentManager, "preGifShareDialog")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The urlLoaded flag keeps play and stop paired. onPause clears it, so a later onResume
        // starts playback again. An empty url means onMediaUpdated has not filled it in yet, so
        // onMediaUpdated starts playback instead.
        if (!urlLoaded) {
            gif?.apply {
                if (TextUtils.isEmpty(url)) {
                    return
                }
                videoView.play(url)
                urlLoaded = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (urlLoaded) {
            videoView.stop()
            urlLoaded = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMediaUpdated(video: Video) {
        // Writes the url into the gif object held in this fragment, so onResume can later play it.
        gif?.apply {
            url = video.url
        }
        // Covers the case where onResume already ran with an empty url and so did not start
        // playback.
        if (!urlLoaded) {
            gif?.apply {
                if (!TextUtils.isEmpty(url)) {
                    videoView.play(url)
                    urlLoaded = true
                }
            }
        }

        // Another user's video gets the report menu and the user's own video gets delete. Both
        // handlers cast the host to VideoPreviewAct.
        val ownerId = video.ownerId
        if (ownerId != AccountManager.getInstance().userId) {
            moreImg.setImageResource(R.mipmap.ic_pre_more)
            moreImg.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    (activity as VideoPreviewAct).showReportMenu()
                }
            })
        } else {
            moreImg.setImageResource(R.mipmap.ic_safe_del)
            moreImg.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    (activity as VideoPreviewAct).showDeleteWithJson()
                }
            })
        }
        // Applied after either branch, so the icon stays at 0.4 alpha whichever one is chosen.
        moreImg.alpha = 0.4f
    }

    fun onRetry() {
        finishIfSingleClip()
    }

    override fun getShareGif(): Gif? {
        return gif
    }

    /**
     * This page shares only its gif, so no Video is offered.
     */
    override fun getShareVideo(): Video? {
        return null
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    /**
     * Tells the host its page position whenever this page becomes visible, but only if the host is
     * a VideoPreviewAct.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && activity is VideoPreviewAct) {
            (activity as VideoPreviewAct).unsecureWindowForPage(position)
        }
    }

    companion object {
        /**
         * The keys must match those read in onCreate ("key_pos") and initViews ("extra_gif").
         */
        fun newInstance(position: Int, gif: Gif): GifDetailFragment {
            val f = GifDetailFragment()
            val b = Bundle()
            b.putInt("key_pos", position)
            b.putParcelable("extra_gif", gif)
            f.arguments = b
            return f
        }
    }
}
