/*
 * Shows one Gif passed in through the intent, plays its video in a ZaoVideoView, and offers
 * delete, chat-share and tap actions. onCreate reads the extras, builds the views, sizes the
 * player from the gif and starts loading it. onPause and onResume then release the player and load
 * it again, tied together by the pausedByUser flag. Sharing goes through a verify dialog, a
 * friend-share dialog or a gif preview dialog, in that order of priority. Activity results are
 * passed on to ShareHelper and the VerifyController.
 */
package com.tellavo.zao.gif.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.ui.share.dialog.PreGifShareDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.videoplayer.ZaoVideoView
import com.growingio.android.sdk.autoburry.VdsAgent

import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.api.VideoApiService

// Declared in package gif.view, where its callers look for it.
class GifDetailActivity : BaseActivity() {

    companion object {
        /**
         * onCreate reads back the extra_gif extra; without it the activity shows a toast and
         * finishes.
         */
        fun start(context: Context, gif: Gif) {
            val intent = Intent(context, GifDetailActivity::class.java)
            intent.putExtra("extra_gif", gif)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the fromIM extra before initViews runs. When it is true, deleteLayout is never
     * assigned and must not be read.
     */
    private var fromIm = false
    var gif: Gif? = null
    private lateinit var deleteLayout: LinearLayout
    private lateinit var videoView: ZaoVideoView
    /**
     * Set by pauseVideo, which onPause calls. playVideo does nothing while it is true, and
     * resumeVideo clears it before replaying.
     */
    private var pausedByUser = false
    var dialog: Dialog? = null
    lateinit var shareVerifyDialog: ShareVerifyDialog
    private val verifyCallback = VerifyCallback(this)
    /**
     * Assigned first in onCreate, before the gif check, so onActivityResult can use it even when
     * the activity finishes early.
     */
    lateinit var featureVerifyService: VerifyController

    override fun initViews() {
        super.initViews()
        // 从IM进来 不设置删除入口
        if (fromIm) {
            return
        }
        // Only reached when the page was not opened from IM.
        deleteLayout = fview(R.id.delete_layout)
        deleteLayout.setOnClickListener(DeleteClickListener(this))
    }

    override fun getLayoutId() = R.layout.activity_gif_detail

    /**
     * 读取视频数据
     */
    fun loadVideoInfo() {
        if (gif == null) {
            ToastUtil.show("表情信息错误，请售后再试")
            return
        }
        // LoadVideoCallback is handed the gif and this activity to deal with the profile response.
        ApiClient.subscribe(ApiClient.createService(VideoApiService::class.java).getVideoProfile(gif!!.videoId),
                LoadVideoCallback(gif!!, this, true, this))
    }

    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    private fun pauseVideo() {
        pausedByUser = true
        videoView.pause()
    }

    private fun playVideo() {
        if (gif == null) {
            MDLog.d("GifDetailActivity", "视频数据错误")
            return
        }
        if (pausedByUser) {
            return
        }
        // Playback is driven only by setting the gif's url as the data source; there is no
        // separate start call.
        videoView.setDataSource(gif!!.url)
    }

    private fun releaseVideo() {
        videoView.release()
    }

    private  fun resumeVideo() {
        if (pausedByUser) {
            // The flag must be cleared first, because playVideo returns early while it is true and
            // the replay would be skipped.
            pausedByUser = false
            playVideo()
        }
    }

    fun showDeleteConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.confirm_delete_gif)
        builder.setPositiveButton(R.string.ok, ConfirmDeleteListener(this))
        builder.setNegativeButton(R.string.cancel, DismissListener)
        VdsAgent.showAlertDialogBuilder(builder, builder.show())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
        // Every request code goes to both handlers, and each one picks out its own results.
        featureVerifyService.handleResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureVerifyService = VerifyController(this, verifyCallback)
        // Must be read before initViews at the call below, which decides whether to bind the
        // delete entry.
        this.fromIm = intent.getBooleanExtra("fromIM", false)

        this.gif = intent.getParcelableExtra("extra_gif")
        if (gif == null) {
            ToastUtil.show("参数错误 videoId")
            finish()
            return
        }

        initViews()

        videoView = fview(R.id.gif_detail_videoview)
        videoView.setShowController(false)

        findViewAndSetClick<View>(R.id.btnChat, ShareClickListener(this))
        fview<View>(R.id.gifViewContainer).setOnClickListener(ActionClickListener(this))
        val params = videoView.layoutParams
        // The view takes the gif's own size. For example, a 240 by 320 gif gives a 240 by 320
        // player.
        params.width = gif!!.width
        params.height = gif!!.height
        playVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the gif extra is missing, onCreate finishes before videoView is assigned, so
        // release only if it was set.
        if (::videoView.isInitialized) {
            releaseVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Marking the pause lets onResume load the url again after release has freed the player.
        pauseVideo()
        releaseVideo()
    }

    override fun onResume() {
        super.onResume()
        if (this.gif != null) {
            resumeVideo()
        }
    }

    fun showShareDialog(shareText: String, shareModel: ShareModel) {
        // Checks run in priority order, and each earlier branch returns: verification, then friend
        // sharing, then the gif preview.
        if (shareModel.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.bind(shareModel, ShareVerifyCallback(this))
            shareVerifyDialog.show(supportFragmentManager, "shareVerifyDialog")
            return
        }
        if (shareModel.needShareFriend()) {
            // Friend sharing needs at least one user to show, so an empty list only raises a
            // toast.
            if (shareModel.needShareFriendUsers.isEmpty()) {
                showToast("好友数据异常，请稍后再试")
                return
            }
            val shareFriendDialog = PreVideoShareFriendDialog(shareModel.needShareFriendUsers, FriendShareCallback(this, shareModel, shareText))
            shareFriendDialog.show(supportFragmentManager, "shareFriendDialog")
            return
        }
        if (gif == null) {
            ToastUtil.show("表情信息错误，请售后再试")
        }
        // When gif is null, only the toast above shows and no dialog opens.
        gif?.let {
            val preGifShareDialog = PreGifShareDialog()
            preGifShareDialog.bind(this, it, shareModel)
            preGifShareDialog.show(supportFragmentManager, "preGifShareDialog")
        }
    }

}
