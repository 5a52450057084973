/*
 * Shows a detail screen for one media item: either a protection tip or the owner's avatar and
 * name, an optional identity-verify button, and a delete panel for items selected in the hosted
 * fragment. setData stores verifyInfo and mediaId, which the click handlers set up in initData
 * read later. Verification runs through a VerifyController kept in a field, so onActivityResult
 * can hand it the result. The delete panel is inflated from a ViewStub on first use, and cancel or
 * confirm is passed to the MakeClassifyDetailFragment found by id.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.choosemedia.presenter.FeaturePresenter
import com.tellavo.zao.ui.choosemedia.presenter.MediaSelectionContract
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.web.WebBottomSheet3
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.bean.PageInfo

class MakeClassifyDetailActivity : BaseToolbarActivity(),
    MediaSelectionContract.SelectionView,
    ShareDialogContract.ShareDialogView {
    private lateinit var llProtectTip: LinearLayout
    private lateinit var llUserInfo: LinearLayout
    private lateinit var llProtection: LinearLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvProtectTip: TextView
    private lateinit var tvverify: TextView
    private lateinit var tvCancel: TextView

    /**
     * Stays null until showDeletePanel first inflates the stub, so hideDeletePanel may pass null
     * before then.
     */
    private var deletePanel: View? = null

    /**
     * Both stay null until setData runs; while verifyInfo is null, the verify button is hidden and
     * the protection sheet has no action listener.
     */
    private var verifyInfo: PageInfo.VerifyInfo? = null
    private var mediaId: String? = null

    /**
     * A new controller replaces this on every doVerify call, and onActivityResult only forwards to
     * the latest one.
     */
    private var verifyPresenter: VerifyController? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_make_classify_detail
    }

    /**
     * Every lateinit view field is assigned here, so setData and the handlers in initData must not
     * run before this.
     */
    override fun initListeners() {
        super.initListeners()
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener { onBackPressed() }
        llProtectTip = findViewById(R.id.ll_protect_tip)
        llUserInfo = findViewById(R.id.ll_user_info)
        llProtection = findViewById(R.id.ll_protection)
        llProtection.background = DrawableUtils.createRoundedDrawable(
            ViewUtils.dpToPx(60f),
            Color.parseColor("#7647C2"))
        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = findViewById(R.id.tv_name)
        tvProtectTip = findViewById(R.id.tv_protect_tip)
        tvverify = findViewById(R.id.tv_verify)
        tvCancel = findViewById(R.id.tv_cancel)
        tvverify.background = DrawableUtils.createRoundedDrawable(
            ViewUtils.dpToPx(32f),  Color.parseColor("#02B3FF"))
    }

    /**
     * The two branches are exclusive: if isProtected is true, only the tip row shows and the
     * avatar is not loaded; if it is false, only the avatar and name row shows.
     */
    fun setData(data: PageInfo) {
        if (data.isProtected) {
            llProtectTip.visibility = View.VISIBLE
            llUserInfo.visibility = View.GONE
            tvProtectTip.text = data.protectTip
        } else {
            llProtectTip.visibility = View.GONE
            llUserInfo.visibility = View.VISIBLE
            ImageLoader.fromUrl(data.avatarUrl)
                .setCircleCrop()
                .into(ivAvatar)
            tvName.text = data.name
        }

        if (data.verifyInfo != null) {
            tvverify.visibility = View.VISIBLE
        } else {
            tvverify.visibility = View.GONE
        }
        verifyInfo = data.verifyInfo
        mediaId = data.mediaId
    }

    override fun initData() {
        super.initData()
        // Debounced so that rapid taps do not start several loads; the presenter's showError
        // callback leads back to doVerify.
        tvverify.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (verifyInfo != null) {
                    presenter.loadByType("verify")
                } else {
                    openUrl("发生错误，请稍后再试")
                }
            }
        })
        // The fragment at this id must be a MakeClassifyDetailFragment, or the cast throws; if no
        // fragment is attached, only the panel is hidden.
        tvCancel.setOnClickListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_classify_detail)
            if (fragment != null) {
                (fragment as MakeClassifyDetailFragment).clearSelection()
            }
            hideDeletePanel()
        }
        llProtection.setOnClickListener {
            // With no mediaId the tap does nothing; the button label and listener both depend on
            // verifyInfo, so without it the sheet has no action to run.
            if (mediaId != null) {
                WebBottomSheet3.showWithListener(
                    this@MakeClassifyDetailActivity,
                    supportFragmentManager,
                    mediaId!!,
                    if (verifyInfo != null) "本人验证" else "知道了",
                    if (verifyInfo != null) object : WebBottomSheet3.Listener {
                        override fun onButtonClick() {
                            doVerify()
                        }
                    } else null
                )
            }
        }
    }

    private fun doVerify() {
        // Copied to a local so the smart cast holds while the mutable field is read.
        val verifyInfo = verifyInfo
        if (verifyInfo != null) {
            verifyPresenter = VerifyController(this,
                object : VerifyController.VerifyCallback {
                    override fun onVerifyPass() {
                        Toaster.show("验证成功")
                        // Hiding the button after a pass keeps it from being offered again on this
                        // screen.
                        tvverify.visibility = View.GONE
                    }

                    override fun onVerifyFail() {
                        Toaster.show("验证失败")
                    }
                })
            verifyPresenter?.startVerify(
                this,
                100,
                verifyInfo.featureId,
                verifyInfo.name,
                verifyInfo.mediaId,
                null,
                verifyInfo.previewUrl,
                KvStorage.getAppString("face_verify_desc_archive", ""))
        }
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun showShareDialog(
        shareWayType: String,
        featureId: String?,
        shareUrl: String?
    ) {
        // do nothing
    }

    /**
     * count is the number of selected items; for example, 0 still slides the panel in but
     * disabled, while 3 enables it so a tap opens the confirm dialog.
     */
    fun showDeletePanel(count: Int) {
        if (tvCancel.visibility != View.VISIBLE) {
            tvCancel.visibility = View.VISIBLE
        }
        var panel = deletePanel
        if (panel == null) {
            val viewstub = findView(R.id.main_viewstub_delete_panel) as ViewStub
            // A ViewStub can be inflated only once, so the result is cached in deletePanel and
            // later calls reuse it.
            panel = viewstub.inflate()
            deletePanel = panel
            panel.setOnClickListener { showDeleteConfirm() }
        }
        ViewUtils.slideInFromBottom(panel)
        panel.setEnabled(count > 0)
    }

    fun hideDeletePanel() {
        if (tvCancel.visibility != View.GONE) {
            tvCancel.visibility = View.GONE
        }
        ViewUtils.slideOutToBottom(deletePanel)
    }

    /**
     * Confirm submits the fragment's selected ids but leaves the panel as it is, while cancel
     * clears the selection and hides the panel, the same as tvCancel.
     */
    private fun showDeleteConfirm() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.delete_video_confirm)
        builder.setPositiveButton(R.string.delete_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_classify_detail)
                if (fragment != null) {
                    (fragment as MakeClassifyDetailFragment).submitSelectedIds()
                }
            }
        })
        builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_classify_detail)
                if (fragment != null) {
                    (fragment as MakeClassifyDetailFragment).clearSelection()
                }
                hideDeletePanel()
            }
        })
        builder.show()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive before any verification has started only if verifyPresenter is still
        // null, and in that case they are not forwarded.
        if (verifyPresenter != null) {
            verifyPresenter!!.handleResult(requestCode, resultCode, data)
        }
    }

    /**
     * The error type is ignored; doVerify itself does nothing when verifyInfo is null.
     */
    override fun showError(type: String) {
        doVerify()
    }

    /**
     * The share contract asks for media, but this screen supplies neither a gif nor a video.
     */
    override fun getShareGif(): Gif? {
        return null
    }

    override fun getShareVideo(): Video? {
        return null
    }

    /**
     * Property initializers run during construction, so the presenter exists before initData's
     * listeners can use it.
     */
    private val presenter: MediaSelectionContract.Listener = FeaturePresenter(this)

    companion object Launcher {
        // The id is passed only as the extra "id"; this class does not read it back.
        fun launch(activity: Activity, id: String) {
            val intent = Intent(activity, MakeClassifyDetailActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }
    }
}
