package com.tellavo.zao.ui.base

import com.tellavo.zao.common.view.MakeQueueFailDialogFragment
import com.tellavo.zao.models.MakeQueueInfo

/**
 * Maps a queue status to hooks that subclasses override. By default the hooks do nothing.
 */
open class QueueStatusActivity : BaseActivity() {

    companion object {}

    open fun onQueueRetry() {}
    open fun onQueueFailDismiss() {}
    open fun onQueueFree() {}

    /**
     * Status 0 calls onQueueFree. Statuses 1 to 3 show the failure dialog. Any other status is
     * ignored.
     */
    protected fun handleQueueInfo(queueInfo: MakeQueueInfo) {
        when (queueInfo.status) {
            0 -> onQueueFree()
            1, 2, 3 -> showQueueFailDialog(queueInfo)
        }
    }

    /**
     * Choosing the VIP queue calls onQueueRetry. Dismissing the dialog calls onQueueFailDismiss.
     */
    private fun showQueueFailDialog(info: MakeQueueInfo) {
        MakeQueueFailDialogFragment(info, object : MakeQueueFailDialogFragment.FailListener {
            override fun onVipQueue() {
                onQueueRetry()
            }

            override fun onDismiss() {
                onQueueFailDismiss()
            }
        }).showSafely(supportFragmentManager, "tag_make_queue")
    }
}
