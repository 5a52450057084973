/*
 * Shows the user's made videos in a two-column refreshable grid and merges live progress from
 * TaskManager into that list. Video-task callbacks pass through VideoTaskListener to private
 * handlers: these find the row by taskId and patch it, or insert a placeholder row at the top;
 * failures and finishes reload the list instead. Tapping a row branches on serviceTaskStatus to
 * show a message, a retry dialog, a queue dialog or the preview screen. URLs of the visible rows
 * are preloaded when scrolling stops, after a refresh and when the page becomes visible, and
 * preloading is cancelled when it is hidden. The TaskManager listener added in initViews and the
 * EventBus registration made in onCreate are both removed in onDestroy.
 */
package com.tellavo.zao.ui.main.mine.videolist

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.common.view.MakeQueueDialogFragment
import com.tellavo.zao.energy.bean.EnergyCheckInResult
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.task.UiTaskListener
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.view.MyVideoMakingActivity
import com.tellavo.zao.video.view.VideoPreviewAct
import com.tellavo.zao.videoplayer.PreloadManager
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.broadcast.BaseBroadcastReceiver
import com.tellavo.zao.util.event.bean.AccountEvent
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.video.presenter.VideoIdSubmitter
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.listener.SelectableAdapter.SelectionListener
import com.mm.util.thread.MainThreadExecutor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserVideoListPage : BaseRefreshListPage<Video, VideoListAdapter, UserVideoListPresenterImpl>(), UserVideoListContract.View2 {

    /**
     * Kept so that later task and energy callbacks can dismiss or update the queue dialog; the
     * field stays set after dismissal, so callers check isAdded or isVisible first.
     */
    private var mQueueDialog: MakeQueueDialogFragment? = null

    private val mPreloadManger = PreloadManager("UserVideoListPage")
    /**
     * Added to TaskManager in initViews and removed in onDestroy.
     */
    private var mTaskListener = VideoTaskListener(this)

    /**
     * Passes only video tasks on to the page, reached through getTarget().
     */
    class VideoTaskListener(page: UserVideoListPage) : UiTaskListener<UserVideoListPage>(page) {

        override fun onProgress2(task: Task) {
            if (task.isVideoTask()) {
                //排队中
                if (task.progress.status == 4) {
                    getTarget().onTaskFinished(task)
                } else {
                    getTarget().onTaskProgress(task)
                }
            }
        }

        override fun onFailed2(task: Task) {
            if (task.isVideoTask()) {
                getTarget().onTaskFailed(task)
            }
        }

        override fun onFinished2(task: Task) {
            if (task.isVideoTask()) {
                // A finished callback does not patch the row; onTaskTimeout scrolls up and reloads
                // the list.
                getTarget().onTaskTimeout(task)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_video_list
    }

    override fun createAdapter(items: ArrayList<Video>): VideoListAdapter {
        return VideoListAdapter(items, object: SelectionListener<Video> {
            override fun onItemClick(context: Context, item: Video, position: Int) {
                this@UserVideoListPage.openVideo(item, position)
            }

            override fun onItemLongPress(position: Int, video: Video) {
                showRetryDialog(position , video)
            }

            override fun onSelectedCountChanged(selectedCount: Int, position: Int) {
                // The cast assumes the host activity is MyVideoMakingActivity.
                if(activity != null && !activity!!.isFinishing) {
                    (activity as MyVideoMakingActivity).updateEditControls(position)
                }
            }

        })
    }

    override fun getItemId(data: Video): String {
        // Rows still being made may have no videoId yet, so taskId serves as their identity.
        return if (TextUtils.isEmpty(data.videoId)) data.taskId else data.videoId
    }

    override fun createPresenter(): UserVideoListPresenterImpl {
        return UserVideoListPresenterImpl(this, lifecycle)
    }

    override fun getSpanCount(): Int {
        return 2
    }

    override fun initViews(parent: View) {
        super.initViews(parent)

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloading waits for scrolling to settle, so rows passed during a fling are not
                // queued.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleUrls()
                }
            }
        })

        TaskManager.getInstance().addListener(mTaskListener)

        //监听数据删除
        registerBroadcast(object : BaseBroadcastReceiver() {
            override fun handleIntent(intent: Intent) {
                val action = intent.action
                when (action) {
                    "video.delete" -> {
                        val videoId = intent.getStringExtra("data")
                        var count = 0
                        for (v in dataList) {
                            if (TextUtils.equals(v.videoId, videoId)) {
                                dataList.removeAt(count)
                                adapter.notifyItemRemoved(count)
                                break
                            }
                            count++
                        }
                    }
                }
            }
        }, "video.delete")
    }

    override fun showData(list: List<Video>, refresh: Boolean, isEmpty: Boolean, hasMore: Boolean) {
        super.showData(list, refresh, isEmpty, hasMore)

        if (refresh) {
            // Posted under the "preLoad" key with a 100 ms delay so the new rows are laid out
            // before the visible range is read; the same key lets setUserVisibleHint cancel it.
            MainThreadExecutor.post("preLoad", Runnable { this@UserVideoListPage.loadVisibleUrls() }, 100)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            loadVisibleUrls()
        } else {
            MainThreadExecutor.cancel("preLoad")
            mPreloadManger.cancelPreload()
        }
    }

    private fun loadVisibleUrls() {
        if (recyclerView == null || dataList.isEmpty()) {
            return
        }

        val range = ViewUtils.getVisibleItemRange(recyclerView!!)
        var start = range.get(0)
        var end   = range.get(1)

        val urls = ArrayList<String>()
        // Any index in the range that falls outside 0 until dataList.size is skipped, and rows
        // with an empty url are left out.
        for (i in start..end) {
            if (i in 0 until dataList.size) {
                val url = dataList.get(i).url
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url)
                }
            }
        }

        mPreloadManger.preloadUrls(urls)
    }

    fun collapseEdit() {
        adapter.clearSelection()
    }

    private var loadingDialog: Dialog? = null
    fun showDeleteLoading() {
        // Needs the fragment to be attached because of context!!; the dialog stays up until
        // setRefreshing dismisses it.
        loadingDialog = LoadingDialog.showLoading(this.context!!, false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
        presenter.deleteVideos(adapter.getSelectedItems())
    }

    override fun setRefreshing(refresh: Boolean) {
        // Dismisses any loading dialog. When refresh is true, the selected rows are removed from
        // the adapter. The activity's edit controls are hidden either way, as long as the activity
        // is alive.
        loadingDialog?.dismiss()


        if (refresh) {
            adapter.deleteSelectedItems()
        }

        if(activity != null && !activity!!.isFinishing)
            (activity as MyVideoMakingActivity).hideEditControls()
    }

    fun openVideo(item: Video, position: Int) {
        // Status 1 shows a message, 2 opens the retry dialog and 4 opens the queue dialog; any
        // other status opens the preview, with item.mode == 1 passed as a flag.
        if (item.serviceTaskStatus == 1) {
            showMessage("视频正在制作中")
            return
        } else if (item.serviceTaskStatus == 2) { //跳转到重试页面
            showRetryDialog(position, item)
            return
        } else if (item.serviceTaskStatus == 4) {
            showQueueDialog(item)
            return
        }

        val videos = dataList.filter {
            it.serviceTaskStatus != 1 && it.serviceTaskStatus != 2
        }
        val models = ArrayList<Video>()
        models.add(item)

        VideoPreviewAct.launchVideo(context!!, item.videoId, item.clipId, item.mode == 1)
    }

    private fun onTaskProgress(task: Task) {
        //排队中都要隐藏掉
        if (mQueueDialog != null && mQueueDialog!!.isAdded) {
            mQueueDialog!!.dismiss()
        }

        var target: Video? = null
        var i = 0

        var position = -1
        // position stays -1 when no row matches. It is only used in the branch where a row was found.
        for (v in dataList) {
            if (TextUtils.equals(v.taskId, task.taskId)) {
                position = i
                target = v
                break
            }
            i++
        }

        // When no row has this taskId yet, a placeholder is built from the task's image and
        // progress, inserted at the top, and the list scrolls to it.
        if (target == null) {
            target = Video()
            target.cover = task.imageUrl
            target.taskId = task.taskId
            target.bindProgress = task.progress
            target.serviceTaskStatus = 1

            dataList.add(0, target)
            adapter.notifyItemInserted(0)

            scrollToTop()
        } else {
            target.bindProgress = task.progress
            target.serviceTaskStatus = 1

            //刷新制作进度
            adapter.notifyItemChanged(position, listOf(101, task.progress.progress, task.progress.getEstimateText()))
        }
    }


    private fun onTaskFailed(task: Task) {
        // Failed tasks are not patched locally; the list scrolls to the top and is reloaded.
        scrollToTop()
        requestData()
    }

    private fun onTaskTimeout(task: Task) {
        scrollToTop()
        requestData()
    }

    private fun onTaskFinished(task: Task) {

        // Uses the same taskId lookup as onTaskProgress but marks the row as queued (4) with the
        // wait count and time; a new placeholder also copies the progress status.
        var target: Video? = null
        var i = 0
        var position = -1
        for (v in dataList) {
            if (TextUtils.equals(v.taskId, task.taskId)) {
                position = i
                target = v
                break
            }
            i++
        }

        if (target == null) {
            target = Video()
            target.cover = task.imageUrl
            target.taskId = task.taskId
            target.bindProgress = task.progress
            target.waitTaskNum = task.progress.waitTaskNum
            target.waitTime = task.progress.waitTime
            target.status = task.progress.status
            target.serviceTaskStatus = 4

            dataList.add(0, target)
            adapter.notifyItemInserted(0)

            scrollToTop()
        } else {
            target.bindProgress = task.progress
            target.waitTaskNum = task.progress.waitTaskNum
            target.waitTime = task.progress.waitTime
            target.serviceTaskStatus = 4

            //刷新排队状态
            adapter.notifyItemChanged(position, listOf(102, task.progress.waitTime))
        }

        //更新排队时间
        if (mQueueDialog != null && mQueueDialog!!.isVisible()) {
            mQueueDialog!!.showQueueInfo(task.progress.waitTime, task.progress.waitTaskNum)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.register(this)
    }

    override fun onDestroy() {
        // Called with null before super.onDestroy.
        VideoIdSubmitter.submitVideoIds(null)
        super.onDestroy()
        // Pairs with addListener in initViews, so TaskManager stops calling into this page after
        // it is destroyed.
        TaskManager.getInstance().removeListener(mTaskListener)
        EventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(loginEvent: AccountEvent) {
        // Any AccountEvent reloads the list.
        requestData()
    }

    private var dialog: ZaoBtmListDialog? = null
    /**
     * Remembers the video being retried so that onRetry can find its row again even after
     * positions have shifted.
     */
    private var mRetryItem: Video? = null
    fun showRetryDialog(position: Int, item: Video) {
        // Rows that are in progress (1) or queued (4) get no retry dialog, so a long press on them
        // does nothing.
        if (item.serviceTaskStatus == 1 || item.serviceTaskStatus == 4) {
            return
        }
        val items = ArrayList<String>()
        items.add(getString(R.string.make_retry))
        dialog = ZaoBtmListDialog(context, items,
                object : BaseListAdapter.ItemClickListener<Any> {
                    override fun onItemClick(option: Any) {
                        val content = option.toString()

                        // The options are strings, so the chosen option is matched by its label
                        // text.
                        if (getString(R.string.make_retry) == content) {
                            mRetryItem = item
                            presenter.retryTask(position, item.taskId)
                        }
                    }
                })

        if (activity != null) {
            dialog!!.show(activity!!.supportFragmentManager, "quxiao")
        }
    }

    /**
     * position is the one captured when the retry dialog opened. Rows that task callbacks insert
     * at the top in the meantime shift it, so the row is located again from the retried item.
     */
    override fun onRetry(position: Int, result: MakeRetryModel) {
        if (dialog != null && dialog!!.isAdded()) {
            dialog!!.dismiss()
        }

        // Falls back to the captured position only when mRetryItem is null. The === match finds
        // that exact object, not one with equal fields. Example: the retry opens at position 3,
        // two tasks are then inserted at the top, the item is now at 5, and index 5 is removed.
        val item = mRetryItem ?: dataList.get(position)
        val index = dataList.indexOfFirst { it === item }

        if (index >= 0) {
            dataList.removeAt(index)
            adapter.notifyItemRemoved(index)

            // Rebinds the rows from index onward so that their positions refresh after the
            // removal.
            adapter.notifyItemRangeChanged(index, dataList.size)
        }
        // Starts the new task with the returned taskid and the old cover, whether or not the row
        // was found.
        TaskManager.getInstance().startTask(result.taskid, 0, item.cover)
    }


    private fun showQueueDialog(item: Video) {
        mQueueDialog = MakeQueueDialogFragment(
                item.waitTime, item.waitTaskNum, true, object : MakeQueueDialogFragment.QueueListener {
            override fun onGiveUp() {
                // Giving up the queue asks the presenter to collect energy for this task;
                // onEnergyCollected handles the reply.
                presenter.collectEnergy(item.taskId)
            }
        })
        mQueueDialog!!.show(requireFragmentManager(), "MakeQueue")
    }

    override fun onEnergyCollected(taskid: String, energy: EnergyCheckInResult.Energy?) {
        if (mQueueDialog != null && mQueueDialog!!.isAdded) {
            mQueueDialog!!.dismiss()
        }
        // Stops checking the given task, then scrolls to the top and reloads the list.
        TaskManager.getInstance().stopChecking(taskid)
        //更新数据
        scrollToTop()
        requestData()
    }
}
