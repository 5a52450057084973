/*
 * Runs the HD beauty processing for one video from a fragment with no view that is added by tag.
 * It asks the view model for the video's HD status, and on success the status enables the public
 * applyResult and revertToOriginal calls. applyResult either reuses a cached result, opens the
 * trial or payment dialog, or starts a make job whose success starts a check job. When the check
 * reports the task done, the result is stored in two shared maps and announced through EventBus
 * and the host callback.
 */
package com.tellavo.zao.video.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.tellavo.zao.api.ResultObserver
import com.tellavo.zao.api.successOr
import com.tellavo.zao.hdmake.presenter.HDMakeViewModel
import com.tellavo.zao.hdmake.bean.BriefMediaInfo
import com.tellavo.zao.hdmake.bean.HDCheckResult
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.payment.view.PayForVipFragment
import com.tellavo.zao.payment.view.PaymentChannelItem
import com.tellavo.zao.task.TaskStatus
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.video.bean.ReplaceVideoInfo
import com.growingio.android.sdk.autoburry.VdsAgent
import com.mm.common.ui.ToastUtils
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HDBeautyPreviewFragment : Fragment(), HDBeautyModeDialog.ConfirmListener, HDBeautyProcessingDialog.Callback {
    interface Callback2 {

        /**
         * Receives the media now on display, after a processed result is applied or the original
         * is restored.
         */
        fun onMediaUpdated(media: BriefMediaInfo)
        /**
         * The flag is false only when the status says beauty is on but the current video is not a
         * processed result recorded in this process.
         */
        fun onStatusUpdated(hdStatusInfo: HDStatusInfo, enabled: Boolean)
        fun onEnabledChanged(enabled: Boolean)
        fun onReset()
    }

    companion object {
        /**
         * Names this fragment in the host's manager and also the trial dialog in the child
         * manager; findFragment searches only the host's manager.
         */
        private const val TAG_TRY = "tag_try_hd"
        private const val TAG_PAY = "tag_pay"
        private const val TAG_PROCESSING = "tag_processing"

        private const val ARG_MEDIA_INFO = "arg_media_info"

        /**
         * Maps an original video id to its processed media, so a second apply swaps videos without
         * a new make job. Both maps are shared by every instance and only emptied by clearAll.
         */
        private val processedInfos = linkedMapOf<String, BriefMediaInfo>()
        /**
         * Maps a processed video id back to the media it came from, which lets revertToOriginal
         * and the status observer recognise processed results.
         */
        private val originalInfos = linkedMapOf<String, BriefMediaInfo>()

        fun show(fragmentManager: FragmentManager, mediaInfo: BriefMediaInfo) {
            // After state is saved or the manager is destroyed, nothing is added and the call does
            // nothing.
            if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                val transaction = fragmentManager.beginTransaction()
                val fragment = newInstance(mediaInfo)
                // Added with no container.
                val added = transaction.add(fragment, TAG_TRY)
                VdsAgent.onFragmentTransactionAdd(transaction, fragment, TAG_TRY, added)
                added.commit()
            }
        }

        fun newInstance(mediaInfo: BriefMediaInfo): HDBeautyPreviewFragment {
            return HDBeautyPreviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_MEDIA_INFO, mediaInfo)
                }
            }
        }

        fun clearAll() {
            processedInfos.clear()
            originalInfos.clear()
        }

        fun findFragment(fragmentManager: FragmentManager): HDBeautyPreviewFragment? {
            return fragmentManager.findFragmentByTag(TAG_TRY) as? HDBeautyPreviewFragment
        }
    }

    private val viewModel: HDMakeViewModel by viewModels()
    private var callback: Callback2? = null

    /**
     * Set in onCreate from the arguments, so the fragment must be built through newInstance or
     * show; without the argument, the first read throws.
     */
    private lateinit var curDisplayMediaInfo: BriefMediaInfo
    /**
     * False from each restartCheck until a status arrives. applyResult and revertToOriginal do
     * nothing while it is false.
     */
    private var enabled = false

    /**
     * Holds the make job started by applyResult, while processingJob holds the check job started
     * after make succeeds.
     */
    private var checkJob: Job? = null
    private var processingJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<BriefMediaInfo>(ARG_MEDIA_INFO)?.let {
            curDisplayMediaInfo = it
        }
        // Registered for the whole fragment lifetime, so onPaySuccess can run even while no dialog
        // is showing.
        EventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            // If a parent fragment exists but is not a Callback2, the context is not tried,
            // because the let block still returns a non-null Unit.
            if (it is Callback2) callback = it
        } ?: run {
            if (context is Callback2) callback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When make succeeds, a check job starts for the same video. Loading opens the processing
        // dialog, and an error closes it.
        viewModel.makeLiveData.observe(
            this,
            ResultObserver(
                onSuccess = {
                    val videoId = curDisplayMediaInfo.videoId
                    processingJob = viewModel.check(
                        videoId,
                        estimateDuration(curDisplayMediaInfo)
                    )
                },
                onLoading = {
                    showProcessingDialog()
                },
                onError = {
                    dismissProcessingDialog()
                    BaseSubscriber.ErrorHandler.handleError(it.exception)
                },
                showErrors = true
            )
        )
        viewModel.qualityResult.observe(
            this,
            ResultObserver(
                onSuccess = {
                    val resultInfo = it.data ?: return@ResultObserver
                    when (resultInfo.status) {
                        // Checked against the status code carried in the result.
                        TaskStatus.TASK_DONE.value -> {
                            saveProcessedResult(resultInfo)
                        }

                        TaskStatus.TASK_FAIL.value -> {
                            onTaskFailed(resultInfo)
                        }

                        // While the task is queued or running, the processing dialog stays open.
                        TaskStatus.TASK_QUEUE.value, TaskStatus.TASK_RUNNING.value -> {
                            // Nothing should do.
                        }

                        else -> {
                            // Any status code not listed here counts as a failure.
                            onTaskFailed(resultInfo)
                        }
                    }
                },
                onLoading = {
                },
                onError = {
                    dismissProcessingDialog()
                    BaseSubscriber.ErrorHandler.handleError(it.exception)
                },
                showErrors = true
            )
        )
        // enabled turns true even if the success carries no data, but the callback is only told
        // when there is data. Example: status with isBeauty true for video "v1", which is not a
        // key of originalInfos, gives a false flag.
        viewModel.statusLiveData.observe(
            this,
            ResultObserver(
                onSuccess = {
                    enabled = true
                    val videoId = curDisplayMediaInfo.videoId
                    val isBeauty = if (
                        it.data?.isBeauty == true &&
                        (videoId.isEmpty() || !originalInfos.containsKey(videoId))
                    ) {
                        false
                    } else {
                        true
                    }
                    callback?.onStatusUpdated(it.data ?: return@ResultObserver, isBeauty)
                },
                onLoading = {},
                onError = {
                    BaseSubscriber.ErrorHandler.handleError(it.exception)
                },
                false
            )
        )
        // The first status check, for the video shown now.
        restartCheck()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun saveProcessedResult(resultInfo: HDCheckResult) {
        // Read before the current media is replaced, so the event and processedInfos use the id of
        // the video that was sent.
        val mediaId = curDisplayMediaInfo.videoId

        val resultMedia = BriefMediaInfo.fromCheckResult(resultInfo)
        processedInfos[mediaId] = resultMedia
        // Example: "v1" made into "v2" gives processedInfos["v1"] = v2 and originalInfos["v2"] =
        // v1, and the display becomes v2.
        originalInfos[resultMedia.videoId] = curDisplayMediaInfo
        curDisplayMediaInfo = resultMedia

        dismissProcessingDialog()
        // Asks for the status of the new processed id, which also disables apply and revert until
        // that status arrives.
        restartCheck()

        EventBus.post(
            ReplaceVideoInfo(
                replacedVideoId = mediaId,
                isVisible = true,
                mediaInfo = resultMedia
            )
        )
        callback?.onMediaUpdated(resultMedia)
    }

    private fun onTaskFailed(resultInfo: HDCheckResult) {
        // Tells the host that the feature is off, and closes the dialog for both failed and
        // unknown statuses.
        callback?.onEnabledChanged(false)
        dismissProcessingDialog()
        ToastUtils.showToast("制作失败")
    }

    fun restartCheck() {
        enabled = false
        viewModel.refreshHDStatus(curDisplayMediaInfo.videoId)
    }

    private fun showProcessingDialog() {
        HDBeautyProcessingDialog().show(childFragmentManager, TAG_PROCESSING)
    }

    private fun dismissProcessingDialog() {
        // If no processing dialog is showing, nothing happens.
        childFragmentManager.findFragmentByTag(TAG_PROCESSING).let {
            (it as? DialogFragment)?.dismiss()
        }
    }

    private fun showPayDialog() {
        // Shown in the host's manager, not the child manager. A later payment event comes back
        // through onPaySuccess.
        PayForVipFragment.show(null, parentFragmentManager, TAG_PAY)
    }

    private fun showTryHdDialog() {
        HDBeautyModeDialog().show(childFragmentManager, TAG_TRY)
    }

    fun applyResult(ignoreFreeCount: Boolean = false) {
        if (!enabled) return
        // Stops a second make while one is running.
        if (checkJob?.isActive == true) return

        // Stops a new make while a check is still polling.
        if (processingJob?.isActive == true) return

        // Only a successful status is used. A loading or failed status ends the call.
        val hdStatusInfo = viewModel.statusLiveData.value?.let {
            it.successOr(null)
        } ?: return
        val videoId = curDisplayMediaInfo.videoId
        val processedMediaInfo = processedInfos[videoId]
        if (processedMediaInfo != null) {
            callback?.onReset()
            curDisplayMediaInfo = processedMediaInfo
            EventBus.post(
                ReplaceVideoInfo(
                    replacedVideoId = videoId,
                    isVisible = true,
                    mediaInfo = processedMediaInfo
                )
            )
            callback?.onMediaUpdated(processedMediaInfo)

            // Only stop here when a callback received the status
            callback?.onStatusUpdated(hdStatusInfo.copy(isBeauty = true), true)?.let { return }
        }
        // Non-VIP users without the bypass get the trial dialog while trials remain, and the pay
        // dialog otherwise. onConfirm calls back in with ignoreFreeCount true.
        if (!hdStatusInfo.isVip && !ignoreFreeCount) {
            if (hdStatusInfo.canExperience) {
                showTryHdDialog()
            } else {
                showPayDialog()
            }
        } else {
            // The callback is reset before making. makeLiveData then drives the processing dialog
            // and the check job.
            callback?.onReset()
            checkJob = viewModel.make(videoId)
        }
    }

    fun revertToOriginal() {
        if (!enabled) return
        val videoId = curDisplayMediaInfo.videoId
        val originalMediaInfo = originalInfos[videoId]
        // Only a processed result has an original recorded, so for an original video nothing
        // happens.
        if (originalMediaInfo != null) {
            callback?.onReset()
            curDisplayMediaInfo = originalMediaInfo
            EventBus.post(
                ReplaceVideoInfo(
                    replacedVideoId = videoId,
                    isVisible = false,
                    mediaInfo = originalMediaInfo
                )
            )
            callback?.onMediaUpdated(originalMediaInfo)

            val hdStatusInfo = viewModel.statusLiveData.value?.let {
                it.successOr(null)
            } ?: return
            callback?.onStatusUpdated(hdStatusInfo.copy(isBeauty = false), true)
        }
    }

    /**
     * Runs when the trial dialog is confirmed. It skips the free-count branch so that the make
     * starts.
     */
    override fun onConfirm() {
        applyResult(true)
    }

    override fun onCancelMake() {
        // Cancels the local make and check jobs first, then asks the view model to cancel the task
        // on its side.
        checkJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }

        processingJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        viewModel.cancel(curDisplayMediaInfo.videoId)
        // Turns the feature back on for the host after a cancel.
        callback?.onEnabledChanged(true)
    }

    /**
     * Runs on the main thread for every PaymentChannelItem posted while registered. The refreshed
     * status lets the next applyResult see the new VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaymentChannelItem) {
        restartCheck()
    }

    private fun estimateDuration(mediaInfo: BriefMediaInfo): Long {
        // Returns 1000 for every media, and this value is passed to viewModel.check.
        return 1000
    }
}
