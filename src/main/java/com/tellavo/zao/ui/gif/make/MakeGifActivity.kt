/*
 * Runs the screen for making GIFs from one package's clips, reading the package id, an optional
 * pending clip id and an optional package object from the launching intent. onCreate rejects a
 * missing or empty package id, sets the toolbar title and the report click handler, then passes
 * the pending clip id to the embedded MakeGifFragment. The fragment reports back through
 * ActivityCallback, and each callback starts a clip request that the activity keeps as a
 * disposable so that onDestroy can dispose it. The static start overloads build the intent and
 * also record the package in the play history.
 */
package com.tellavo.zao.ui.gif.make

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import com.tellavo.zao.R
import com.tellavo.zao.gif.MakeGifPresenter
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import app.kit.core.net.ApiResponse
import app.kit.core.net.ListResult
import app.kit.core.net.service.GifService
import app.kit.core.net.service.ServiceFactory
import app.kit.core.history.PlayHistoryHelper
import app.kit.core.contract.GifMakePresenter
import app.kit.core.contract.ReportCallback
import app.kit.core.ui.base.BaseActivity
import app.kit.core.ui.gif.make.GifClipsSubscriber
import app.kit.core.ui.gif.make.ReportClickListener

class MakeGifActivity : BaseActivity(), MakeGifFragment.ActivityCallback, ReportCallback {

    /**
     * Page number sent with every clip request. Only onCancelMake changes it here, resetting it to
     * 0.
     */
    var page: Int = 0
    /**
     * Filled only by the start overload that takes a clip id; it is null otherwise. Both the
     * fragment and every fetch receive it as the pending clip.
     */
    private var clipId: String ?= null
    private lateinit var packageId: String
    private var gifPackage: GifPackage?= null
    private lateinit var fragment: MakeGifFragment
    lateinit var presenter: GifMakePresenter
    lateinit var linReport: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            packageId = intent.getStringExtra(EXTRA_PACKAGE_ID)
            clipId = intent.getStringExtra(EXTRA_CLIP_ID)

            gifPackage = intent.getParcelableExtra(EXTRA_GIF_PACKAGE)
        }

        // TextUtils.isEmpty is true for both null and "", so a missing extra also ends here,
        // before the toolbar or the fragment are touched.
        if (TextUtils.isEmpty(packageId)) {
            showToast("参数错误")
            finish()
            return
        }

        // The fallback package carries only the id, so the toolbar title below comes from its
        // unset name.
        if (gifPackage == null) {
            gifPackage = GifPackage().also {
                it.packageId = packageId
            }
        }

        setupToolbar()

        linReport = fview(R.id.lin_report)
        linReport.setOnClickListener(
            ReportClickListener(
                this
            )
        )

        gifPackage?.also {
            toolbar!!.title = it.name
        }

        presenter = MakeGifPresenter(this)
        // The cast assumes the layout places a MakeGifFragment under gif_make_frag.
        fragment = supportFragmentManager.findFragmentById(R.id.gif_make_frag) as MakeGifFragment
        fragment.setPendingClipId(clipId)
        fragment.cancelMakeGif()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_make_gif
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on unchanged, so the fragment decides which request codes it
        // handles.
        fragment.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposing keeps a running clip request from delivering to the subscriber after the
        // activity is gone.
        disposable?.run {
            if (!isDisposed) dispose()
        }

        super.onDestroy()
    }

    private var disposable: f.a.f.a_2< ApiResponse<ListResult<GifClip>>>?= null

    private fun requestClips(refresh: Boolean) {
        val service = ServiceFactory.create(GifService::class.java)
        val observable = service.fetchClips(
            count = 20,
            page = this.page,
            packageId = packageId,
            pendingClipId = clipId)
        // Each request replaces the stored subscriber, so onDestroy disposes only the latest one.
        disposable = GifClipsSubscriber(this, refresh)
        ServiceFactory.subscribe(observable, disposable)
    }

    fun getGifPackage() = gifPackage

    override fun onMakeExit() {
        // Fetches the current page again with refresh false.
        requestClips(false)
    }

    override fun onCancelMake() {
        // Resets paging so the refreshed request fetches page 0, for example with count 20, the
        // first 20 clips.
        page = 0
        requestClips(true)
    }

    override fun showReportDialog(list: java.util.ArrayList<ReportModel>) {
        // Without a current clip, no dialog is shown.
        val currentClip = fragment.requireCurrentClip()?: return
        val dialog = BottomReportDialog.newInstance(currentClip.id, list)
        val manager = supportFragmentManager
        dialog.show(manager, "ReportDialog")
        // Reports the same dialog show, with the same tag, to the VdsAgent SDK.
        VdsAgent.showDialogFragment(dialog, manager, "ReportDialog")
    }

    companion object {
        private const val EXTRA_PACKAGE_ID = "extra_packageid"
        private const val EXTRA_CLIP_ID = "extra_clipid"
        private const val EXTRA_GIF_PACKAGE = "extra_gif_package"

        fun start(context: Context, packageId: String, gifPackage: GifPackage?) {
            val intent = Intent(context, MakeGifActivity::class.java)
            intent.putExtra(EXTRA_PACKAGE_ID, packageId)
            intent.putExtra(EXTRA_GIF_PACKAGE, gifPackage)
            context.startActivity(intent)
            // History records the id from gifPackage rather than the packageId argument, so this
            // overload needs a non-null package.
            PlayHistoryHelper.record(gifPackage!!.packageId)
        }

        fun start(context: Context, packageId: String, clipid: String) {
            val intent = Intent(context, MakeGifActivity::class.java)
            intent.putExtra(EXTRA_PACKAGE_ID, packageId)
            intent.putExtra(EXTRA_CLIP_ID, clipid)
            context.startActivity(intent)
            // This overload has no package object, so history records the plain id.
            PlayHistoryHelper.record(packageId)
        }
    }
}
