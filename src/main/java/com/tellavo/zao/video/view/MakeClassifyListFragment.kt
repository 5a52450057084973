/*
 * Shows the user's classify items in a three-column list: tapping a public item opens its detail
 * screen, tapping a locked one shows its lock text, and a long press offers deletion. A confirmed
 * deletion stores the item id under its row position and asks the presenter to delete it. When the
 * server reports success, onDeleteSuccess uses that position to find the id and remove the
 * matching row. Punishment info from each list load drives a once-per-second countdown on a
 * scheduler, and each tick posts to the UI thread to show the remaining time or, once it runs out,
 * to hide the overlay and reload. Pausing stops the countdown and records the time, and resuming
 * deducts the seconds that passed. The fragment is registered on EventBus from onCreate to
 * onDestroy, and its events trigger reloads or show the overlay.
 */
package com.tellavo.zao.video.view

import com.talvetra.framework.cement.CementViewHolder

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.api.PagedResultWithPunishment
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.ui.common.BaseListFragment
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.adapter.ClassifyItem
import com.tellavo.zao.video.bean.VideoResult
import com.tellavo.zao.video.contract.SelectionContract
import com.tellavo.zao.video.widget.PunishmentAlertDialog
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter
import com.mm.util.thread.Scheduler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MakeClassifyListFragment : BaseListFragment<BaseListContract.ListPresenter>(), SelectionContract.MakeClassifyView {

    override fun setupAdapter(adapter: SimpleCementAdapter) {
        // Bound to the whole item view of every holder, but only ClassifyItem rows react.
        adapter.addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onBindMany(viewHolder: CementViewHolder): List<View> {
                return listOf(viewHolder.itemView)
            }

            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                if (rawModel is ClassifyItem) {
                    if (rawModel.classifyInfo.isPublic) {
                        MakeClassifyDetailActivity.launch(this@MakeClassifyListFragment.activity!!, rawModel.classifyInfo.id)
                    } else {
                        Toaster.show(rawModel.classifyInfo.lockDesc)
                    }
                }
            }
        })
        // Returns true, consuming the press, only for ClassifyItem rows; any other row leaves the
        // press unconsumed.
        adapter.setOnItemLongClickListener(object : com.talvetra.framework.cement.CementAdapter.OnItemLongClickListener {
            override fun onLongClick(itemView: View, viewHolder: CementViewHolder, position: Int, model: com.talvetra.framework.cement.CementModel<*>): Boolean {
                if (model is ClassifyItem) {
                    showDeleteConfirmDialog(position, model.classifyInfo.id)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Nothing is removed locally here; the row disappears only after the server confirms through
     * onDeleteSuccess.
     */
    private fun showDeleteConfirmDialog(position: Int, id: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.delete_video_confirm2)
        builder.setPositiveButton(R.string.delete_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // The id is stored before the request because onDeleteSuccess only gets the
                // position back. The cast holds because createPresenter builds a
                // MakeClassifyListPresenter.
                pendingDeleteIds[position] = id
                (presenter as MakeClassifyListPresenter).deleteItem(position, id)
            }
        })
        builder.setNegativeButton(R.string.cancel, CancelClickListener)
        builder.show()
    }

    /**
     * Maps the row position at confirm time to the item id. A second confirm at the same position
     * replaces the earlier id.
     */
    private val pendingDeleteIds = HashMap<Int, String>()

    /**
     * Volatile because the countdown tick reads and decrements this object off the main thread,
     * while list loads replace it.
     */
    @Volatile
    private var punishmentInfo: PagedResultWithPunishment.Punishment? = null

    private var punishmentLayout: FrameLayout? = null
    private var punishmentTimeView: TextView? = null
    private var punishmentTipView: TextView? = null
    /**
     * True while a countdown task is scheduled; startCountdown and stopCountdown check it so at
     * most one task exists.
     */
    private var isPunishing = false
    /**
     * Wall-clock milliseconds when the countdown last stopped, or 0 when there is no pause to
     * deduct.
     */
    private var pauseTimestamp = 0L
    private var countdownTask: ScheduledFuture<*>? = null

    /**
     * Called on every successful list load. Resetting pauseTimestamp keeps the server's fresh
     * remainTime from losing earlier paused seconds. If a countdown is already running,
     * startCountdown does nothing, and the running task picks up the new object on its next tick.
     */
    override fun updatePunishmentInfo(punishment: PagedResultWithPunishment.Punishment?) {
        punishmentInfo = punishment
        pauseTimestamp = 0L
        // The countdown runs only for status 1 while the remote switch is on.
        val punishing = punishmentInfo != null
                && (punishmentInfo!!.status == 1)
                && (KvStorage.getAppBoolean("screenshot_punishment", true))
        if ((punishing)) {
            startCountdown()
        } else {
            stopCountdown()
        }
        isPunishing = punishing
    }

    private fun startCountdown() {
        if (!isPunishing && punishmentInfo != null) {
            isPunishing = true
            // Take off the seconds that passed while the page was paused.
            if (pauseTimestamp > 0) {
                // Example: stopped at 10:00:00, resumed at 10:00:45 with remainTime 300 gives 255.
                // Integer division drops partial seconds.
                punishmentInfo!!.remainTime -= (System.currentTimeMillis() - pauseTimestamp) / 1000
            }
            // Fires at once and then every second. Each tick shows the current value before
            // decrementing it, so the first display is the full remaining time.
            countdownTask = Scheduler.schedule(2,
                    Runnable {
                        showPunishmentState()
                        val info = punishmentInfo
                        if (info != null) {
                            info.remainTime -= 1
                        }
                    }, 0, 1, TimeUnit.SECONDS)
        }
    }

    private fun stopCountdown() {
        if (isPunishing) {
            isPunishing = false
            pauseTimestamp = System.currentTimeMillis()
            // Passing false lets a tick already in progress finish rather than interrupting it.
            countdownTask?.cancel(false)
            countdownTask = null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews(contentView: View) {
        super.initViews(contentView)
        punishmentLayout = contentView.findViewById(R.id.layout_punishment)
        punishmentTimeView = contentView.findViewById(R.id.tv_punishment_time)
        punishmentTipView = contentView.findViewById(R.id.tv_punishment_tip)
        // Returns true for every touch, so the overlay swallows input meant for the list below.
        // When the finger lifts, it shows the punishment dialog with texts from KvStorage, falling
        // back to built-in defaults.
        punishmentLayout?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val title = KvStorage.getAppString("screenshot_punishment_auto_dialog_title", "截屏惩罚惩罚")
                val desc = KvStorage.getAppString("screenshot_punishment_auto_dialog_desc",
                        "截图/录屏行为被系统惩罚，惩罚期间无法查看制造的内容。请谨慎对待隐私内容。")
                PunishmentAlertDialog.show(activity!!.supportFragmentManager,
                        title, desc!!, "知道了", null)
            }
            true
        }
    }

    private fun showPunishmentState() {
        // Ticks come from the scheduler, so all view work is posted to the UI thread. If the
        // activity is gone, the tick does nothing.
        activity?.runOnUiThread {
            if( punishmentInfo != null &&
                    punishmentInfo!!.status == 1 &&
                            punishmentInfo!!.remainTime > 0){
                // Visibility and alpha change only on the transition; the list is dimmed to 0.2
                // while the overlay shows.
                if (punishmentLayout?.visibility != View.VISIBLE) {
                    punishmentLayout?.visibility = View.VISIBLE
                    refreshLayout.alpha = 0.2f
                }
                // The UTC zone keeps the time zone offset at zero, so the epoch millis read as a
                // plain duration: 3725 s becomes 3,725,000 ms, which shows as 01:02:05.
                val formatter = SimpleDateFormat("HH:mm:ss")
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                val countStr = formatter.format(punishmentInfo!!.remainTime * 1000)
                punishmentTimeView?.text = countStr
                punishmentTipView?.text = KvStorage.getAppString("screenshot_punishment_production_list_desc",
                        "截屏惩罚中\n禁止访问制造页面")
                return@runOnUiThread
            }

            // Reached when info is missing, the status is not 1, or remainTime has reached 0. The
            // overlay is hidden, the ticks stop, and the list reloads unless the activity is
            // finishing.
            if (punishmentLayout?.visibility != View.GONE) {
                punishmentLayout?.visibility = View.GONE
                refreshLayout.alpha = 1f
            }
            stopCountdown()
            if( activity != null && !(activity!!.isFinishing) ){
                requestData(2)
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Stopping here records pauseTimestamp, so onResume can deduct the time spent paused.
        stopCountdown()
    }

    override fun onResume() {
        super.onResume()
        // Restarts only if not already running, status is 1 and the remote switch is on.
        val info = punishmentInfo
        if (info != null && info.status == 1 && KvStorage.getAppBoolean("screenshot_punishment", true)) {
            startCountdown()
        }
    }



    /**
     * hideEmptyView returns a MakeClassifyListPresenter bound to this view and lifecycle; the
     * delete dialog casts the presenter back to that type.
     */
    override fun createPresenter(): BaseListContract.ListPresenter {
        return hideEmptyView()
    }

    fun hideEmptyView(): MakeClassifyListPresenter {
        return MakeClassifyListPresenter(this, lifecycle)
    }


    override fun onDeleteSuccess(position: Int) {
        Toaster.show("删除成功")
        // The entry is removed even if no row matches. With no entry, id is null and the search
        // below finds nothing.
        val id = pendingDeleteIds.remove(position)
        // Removes the row whose id was confirmed in the dialog, wherever it sits now.
        val model = (0 until adapter.itemCount).map { adapter.getModel(it) }
                .firstOrNull { it is ClassifyItem && it.classifyInfo.id == id }
        if (model != null) {
            adapter.removeModel(model)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_make_classify

    override fun getEmptyText(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered for the fragment's whole life, so events also arrive while it is
        // paused.
        EventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    override fun getSpanCount(): Int = 3


    /**
     * Types 10 and 11 only reload. Type 14 shows the overlay at once with a placeholder time and
     * no countdown, then shows the dialog if the activity is still alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        if (baseEvent.type == 10) {
            requestData(2)
        }else if (baseEvent.type == 11) {
            requestData(2)
        }else if (baseEvent.type == 14) {
            if (punishmentLayout != null) {
                punishmentLayout!!.visibility = View.VISIBLE
            }
            refreshLayout.alpha = 0.2f
            punishmentTimeView?.text =  "--:--:--"
            punishmentTipView?.text = KvStorage.getAppString("screenshot_punishment_production_list_desc",
                    "截屏惩罚中\n禁止访问制造页面")
            if( activity != null && !(activity!!.isFinishing) ){
                val title = KvStorage.getAppString("screenshot_punishment_auto_dialog_title", "截屏惩罚惩罚")
                val desc = KvStorage.getAppString("screenshot_punishment_auto_dialog_desc",
                        "截图/录屏行为被系统惩罚，惩罚期间无法查看制造的内容。请谨慎对待隐私内容。")
                PunishmentAlertDialog.show(activity!!.supportFragmentManager,
                        title, desc!!, "知道了", null)
            }
        }
    }


    /**
     * Without a thread mode this runs on the posting thread. Null results are ignored, and only
     * kind 3 reloads.
     */
    @Subscribe
    fun onReceivedEvent(result: VideoResult?) {
        if (result == null) {
            return
        }
        if (result.kind == 3) {
            requestData(2)
        }
    }

}
