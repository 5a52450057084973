/*
 * Hosts MakeGifFragment for one GIF package: it fetches the package's clips page by page from
 * ShareApi and passes each page to the fragment. It also offers a menu with share and report
 * actions. onCreate reads the package id, optional clip id and optional package from the intent,
 * and closes the activity if the id is empty. It then gives the fragment the selected clip and
 * calls beginRequest. onRequestBegin resets the offset and loads from the start, while onLoadMore
 * continues from the current offset. currentPage and loadRequest are shared between those loads,
 * and onDestroy disposes the latest request.
 */
package com.tellavo.zao.gif.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.ShareApi
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.gif.contract.MakeGifContract
import com.tellavo.zao.gif.presenter.MakeGifPresenter
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.tellavo.zao.ui.share.contract.ShareContract
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog
import com.tellavo.zao.ui.share.presenter.ShareConfigPresenter

class MakeGifActivity : BaseToolbarActivity(), MakeGifContract.MakeGifViewContract, MakeGifFragment.MakeGifListener, ShareContract.ShareActions {
    private lateinit var presenter: MakeGifContract.MakeGifPresenterContract
    private lateinit var packageId: String
    /**
     * Either the package passed by the caller or a placeholder built in onCreate that holds only
     * the package id.
     */
    var gifPackage: GifPackage? = null
    /**
     * Passed with every clip request; it is null unless the activity was started through
     * startWithClip.
     */
    private var clipId: String? = null
    private lateinit var fragment: MakeGifFragment
    private lateinit var llActionMore: LinearLayout
    override fun getLayoutId(): Int {
        return R.layout.make_gif_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            packageId = intent.getStringExtra("extra_packageid")
            clipId = intent.getStringExtra("extra_clipid")
            gifPackage = intent.getParcelableExtra("extra_gif_package")
        }
        // An empty id ends the activity before the presenter and fragment are set up.
        if (TextUtils.isEmpty(packageId)) {
            openUrl("参数错误")
            finish()
            return
        }
        // startWithClip sends no package object, so a minimal one is built from the id for the
        // title and the share dialog.
        if (gifPackage == null) {
            gifPackage = GifPackage()
            gifPackage!!.packageId = packageId
        }
        initToolbar()
        llActionMore = findViewById(R.id.ll_action_more)
        llActionMore.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View?) {
                showMoreDialog()
            }

        })
        if (gifPackage != null) {
            getToolbar()!!.title = gifPackage!!.name
        }
        presenter = MakeGifPresenter(this)
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_make_gif) as MakeGifFragment
        fragment.setSelectedClipId(clipId)
        fragment.beginRequest()
    }

    override fun onRequestBegin() {
        currentPage = 0
        loadClips(true)
    }

    override fun onLoadMore() {
        loadClips(false)
    }

    private fun loadClips(refresh: Boolean) {
        // Requests 20 clips starting at offset currentPage for this package, together with the
        // optional clip id.
        val request = ApiClient.createService<ShareApi>(ShareApi::class.java).getGifClipList(20, currentPage, packageId, clipId)
        // Each load replaces loadRequest, so onDestroy can dispose only the most recent request.
        loadRequest = object : ApiResultCallback<PagedResult<GifClip>>() {
            override fun onSuccess(result: PagedResult<GifClip>) {
                // The offset grows by the number of clips received: two pages of 20 give 0, then
                // 20, then 40 for the next request.
                currentPage += result.lists!!.size
                fragment.onClipsLoaded(result.lists, refresh, result.hasMore())
            }

            override fun onFailure(code: Int, message: String?, e: Throwable?) {
                // A failure passes no list but still reports that more clips exist, and it leaves
                // currentPage unchanged.
                fragment.onClipsLoaded(null, refresh, true)
            }
        }
        ApiClient.subscribe(request, loadRequest)
    }

    private var loadRequest: io.reactivex.observers.DisposableObserver<ApiResult<PagedResult<GifClip>>>? = null
    // Offset of the next request, advanced by the number of clips loaded so far.
    private var currentPage = 0


    override fun onDestroy() {
        // Stops a request still in flight so its callback cannot touch the fragment after the
        // activity is gone.
        if (loadRequest != null && !loadRequest!!.isDisposed) {
            loadRequest!!.dispose()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the embedded fragment as well.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Created together with the activity and tied to it as the share handler.
     */
    private val shareConfigPresenter = ShareConfigPresenter(this)
    private fun shareClip() {
        shareConfigPresenter.onResult(packageId, "clip_package");
    }

    private var moreDialog: ZaoBtmListDialog? = null
    private fun showMoreDialog() {
        val list = java.util.ArrayList<String>()
        list.add(getString(R.string.share))
        list.add(getString(R.string.report_text))
        // Options are matched by their display text, so the comparisons below must use the same
        // string resources as the list.
        moreDialog = ZaoBtmListDialog(this, list, BaseListAdapter.ItemClickListener<Any> { data ->
            val content = data.toString()
            if (content == getString(R.string.share)) {
                shareClip()
            } else if (content == getString(R.string.report_text)) {
                // The report option goes through the presenter; the report list is then shown in
                // showClips.
                presenter.loadClips()
            }
            moreDialog?.dismiss()
        })
        moreDialog?.show(supportFragmentManager, "MoreAction")


    }


    override fun showClips(list: ArrayList<ReportModel>) {
        // A report targets the fragment's current clip, so nothing is shown when no clip is
        // selected.
        if (null == fragment.currentClip) {
            return
        }
        val dialog = BottomReportDialog.newInstance(fragment.currentClip!!.id, list)
        dialog.show(supportFragmentManager, "ReportDialog")
    }

    override fun share(config: ShareModel) {
        val dialog = VideoClipShareDialog()
        // Uses the same "clip_package" type as shareClip and shares the whole package, not a
        // single clip.
        dialog.setData("clip_package", gifPackage, null, config, null)
        dialog.show(supportFragmentManager, "videoClipShareDialog")
    }

    companion object {
        /**
         * Starts the screen for a whole package, and records the package view after the activity
         * is launched.
         */
        fun startWithPackage(context: Context, packageId: String, gp: GifPackage?) {
            val intent = Intent(context, MakeGifActivity::class.java)
            intent.putExtra("extra_packageid", packageId)
            intent.putExtra("extra_gif_package", gp)
            context.startActivity(intent)
            EventTracker.trackViewGifPackage(gp!!.packageId)
        }

        /**
         * Starts the screen with one clip preselected; onCreate builds the placeholder package in
         * this case.
         */
        fun startWithClip(context: Context, packageId: String, clipid: String) {
            val intent = Intent(context, MakeGifActivity::class.java)
            intent.putExtra("extra_packageid", packageId)
            intent.putExtra("extra_clipid", clipid)
            context.startActivity(intent)
            EventTracker.trackViewGifPackage(packageId)
        }
    }
}
