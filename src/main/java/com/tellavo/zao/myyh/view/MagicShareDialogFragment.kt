/*
 * Shows a bottom-sheet share panel for one video, whose ShareParams come from the fragment
 * arguments, with each ShareWayModel as an item in a horizontal list. A tap on an item goes
 * through the click hook to shareByType, which tracks an event and asks the inherited presenter to
 * download the video. When the presenter returns a path, the code then opens the system share
 * sheet, shows a follow-up dialog or marks the save item as done. newInstance must be used so
 * initViews finds the params, and back presses and detaching also act on the host activity.
 */
package com.tellavo.zao.myyh.view

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.myyh.bean.ShareParams
import com.tellavo.zao.myyh.item.ShareWayItem
import com.tellavo.zao.ui.base.bottomsheet.ZaoBottomSheetDialog
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.ui.share.dialog.BaseShareDialog
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.view.StatusBarUtil
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook

class MagicShareDialogFragment : BaseShareDialog() {

    private lateinit var shareParams: ShareParams
    /**
     * Content root looked up in initViews; the window y of its top edge is the line above which
     * touches are passed to the owner activity.
     */
    private var rootView2: ViewGroup? = null
    /**
     * Set only after a save_local download has delivered a path; from then on every later save tap
     * returns at once.
     */
    private var isSaved = false
    /**
     * True from the start of a save_local download until it fails; a successful save leaves it
     * set, and isSaved then also blocks repeats.
     */
    private var isSaving = false
    private val adapter = SimpleCementAdapter()

    override fun getLayoutResId2(): Int = R.layout.dialog_share_magic
    override fun getPeekHeight(): Int = RecyclerView.LayoutParams.MATCH_PARENT
    override fun getDefaultThemeResId(): Int = R.style.DimDisabledBottomSheetDialogTheme

    override fun isHideable(): Boolean = false

    /**
     * Wraps the base dialog so touches outside the content and back presses also reach the host
     * activity.
     */
    override fun createDialog(): ZaoBottomSheetDialog {
        return object : ZaoBottomSheetDialog(requireContext(), theme) {
            /**
             * Compares the touch with rootView's top edge in window coordinates: with the top at
             * y=600, a touch at y=200 goes to the owner activity. Until rootView is set, every
             * touch goes to the dialog.
             */
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                try {
                    val location = IntArray(2)
                    rootView2?.let {
                        it.getLocationInWindow(location)
                        if (ev.y < location[1] && ownerActivity != null) {
                            return ownerActivity!!.dispatchTouchEvent(ev)
                        }
                        return super.dispatchTouchEvent(ev)
                    }
                    return super.dispatchTouchEvent(ev)
                } catch (e: IllegalArgumentException) {
                    CommonUtil.reportError(ZaoBottomSheetDialog.DispatchTouchException(e))
                    return false
                }
            }

            override fun onBackPressed() {
                super.onBackPressed()
                // The back press reaches the host activity after the dialog has handled it.
                activity?.onBackPressed()
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setLightStatusBar(requireActivity(), dialog!!.window!!, true)
        rootView2 = requireView().findViewById(R.id.rootView)
        // Without parcelled params there is nothing to share, so the dialog dismisses itself and
        // the list is never built.
        arguments?.getParcelable<ShareParams>(ARG_SHARE_PARAMS)?.let {
            this.shareParams = it
        } ?: kotlin.run {
            dismiss()
            return
        }

        val shareRV: RecyclerView = requireView().findViewById(R.id.shareRV)
        shareRV.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        bindClickListener(adapter)
        shareRV.adapter = adapter
        // Builds one item per share way, in the order ShareParams gives them.
        adapter.updateDataList(shareParams.shareWays.map { ShareWayItem(it) })
    }

    private fun bindClickListener(cementAdapter: CementAdapter) {
        cementAdapter.addEventHook(object : OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: CementModel<*>) {
                // Only ShareWayItem rows carry a share way; any other model is ignored.
                if (rawModel !is ShareWayItem) return
                shareByType(rawModel.shareWay)
            }

            override fun onBind(viewHolder: CementViewHolder): View {
                return viewHolder.itemView
            }
        })
    }

    private fun shareByType(model: ShareWayModel) {
        // A type not listed here matches no branch, and the tap does nothing.
        when (model.type) {
            "system" -> {
                // The share event is tracked on the tap itself, before the download has finished.
                reportShareEvent()
                val video = Video().apply {
                    videoId = shareParams.videoId
                    url = shareParams.videoUrl
                }
                // The path of the downloaded file goes to the system share sheet.
                presenter.downloadVideo(video, object : SharePresenter.PathCallback {
                    override fun onPathReady(path: String) {
                        ShareHelper.shareVideo(requireContext(), path)
                    }

                    override fun onFailure() {

                    }
                })
            }
            "weixin" -> {
                // weixin, qq and weixin_friend all take the same route through shareWithMessage
                // and differ only in the message shown.
                shareWithMessage(model.type, "已保存到本地相册，请到微信中选择该作品进行分享")

            }
            "qq" -> {
                shareWithMessage(model.type, "已保存到本地相册，请到手机QQ中选择该作品进行分享")
            }
            "weixin_friend" -> {
                shareWithMessage(model.type, "已保存到本地相册，请到微信中选择该作品进行分享")
            }
            "save_local" -> {
                // isSaved is only set in onPathReady. Taps made while a download is still running
                // are ignored.
                if (isSaved || isSaving) {
                    return
                }
                isSaving = true
                // A save reports motu_save with the same fields that reportShareEvent sends under
                // motu_share.
                EventTracker.trackEvent(
                        "motu_save",
                        mapOf(
                                "motu_id" to shareParams.clipId,
                                "motu_name" to shareParams.videoTitle,
                                "avatar_select_count" to shareParams.makeSelectCount,
                                "is_all" to if (shareParams.makeSelectIsAll) "1" else "0"))
                val video = Video().apply {
                    videoId = shareParams.videoId
                    url = shareParams.videoUrl
                }
                presenter.downloadVideo(video, object : SharePresenter.PathCallback {
                    override fun onPathReady(path: String) {
                        isSaved = true
                        ToastUtil.showResource(R.string.save_video_success)
                        presenter.logShareDetail(video.videoId, "magic_video", "", "save_local", "", shareParams.taskId, null)
                        // Marks the save item as selected instead of taking it out of the list.
                        removeSaveLocalItem()
                    }

                    override fun onFailure() {
                        // Only isSaving is cleared, so after a failed download the user can tap
                        // save again.
                        isSaving = false
                    }
                })
            }
        }
    }

    /**
     * Downloads the video, then shows the share dialog for type, with a fixed title and the given
     * message.
     */
    private fun shareWithMessage(type: String, message: String) {
        reportShareEvent()
        val video = Video().apply {
            videoId = shareParams.videoId
            url = shareParams.videoUrl
        }
        presenter.downloadVideo(video, object : SharePresenter.PathCallback {
            override fun onPathReady(path: String) {
                showShareDialog(type, "已保存至相册", message)
            }

            override fun onFailure() {

            }
        })
    }

    private fun removeSaveLocalItem() {
        // Stops at the first save_local item; if there is none, the list is left as it is.
        for (item in adapter.dataList) {
            if (item !is ShareWayItem) {
                continue
            }
            if (item.shareWay.type == "save_local") {
                item.selected = true
                adapter.notifyModelChanged(item)
                break
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Detaching finishes the host activity, so it closes together with the dialog; the
        // isFinishing check skips a second finish.
        if (activity != null && !requireActivity().isFinishing) {
            activity!!.finish()
        }
    }

    override fun onStop() {
        super.onStop()

        // On API 28 and above, the dialog window's animations are reset when the fragment stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog?.window?.setWindowAnimations(-1)
        }
    }

    /**
     * is_all is sent as "1" or "0", taken from makeSelectIsAll.
     */
    private fun reportShareEvent() {
        EventTracker.trackEvent(
                "motu_share",
                mapOf(
                        "motu_id" to shareParams.clipId,
                        "motu_name" to shareParams.videoTitle,
                        "avatar_select_count" to shareParams.makeSelectCount,
                        "is_all" to if (shareParams.makeSelectIsAll) "1" else "0"))
    }

    companion object {
        private const val ARG_SHARE_PARAMS = "share_params"

        /**
         * Puts the params into the arguments Bundle under ARG_SHARE_PARAMS, where initViews reads
         * them; the framework keeps arguments when the fragment is recreated.
         */
        fun newInstance(params: ShareParams): MagicShareDialogFragment{
            val f = MagicShareDialogFragment()
            val b = Bundle()
            b.putParcelable(ARG_SHARE_PARAMS, params)
            f.arguments = b
            return f
        }
    }
}
