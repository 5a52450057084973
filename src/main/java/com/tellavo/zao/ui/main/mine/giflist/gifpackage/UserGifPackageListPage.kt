/*
 * Shows the user's gifs grouped under package headers in a four-column grid inside a parent
 * fragment, and tells that parent about selection changes and resets. The presenter supplies the
 * flattened rows and carries out deletes. onPageReset starts a delete of the selected rows behind
 * a loading dialog, and onDeleteResult closes the dialog, removes the rows and reloads. A new gif
 * or an account event reloads the whole list, while a gif or video deletion removes one row
 * locally.
 */
package com.tellavo.zao.ui.main.mine.giflist.gifpackage

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.tellavo.zao.R
import com.tellavo.zao.broadcast.BaseBroadcastReceiver
import com.tellavo.zao.models.UserGifPackageItem
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.ui.listener.SelectableAdapter
import com.tellavo.zao.ui.listener.SelectionCallback
import com.tellavo.zao.ui.main.mine.MainTabMineFragment
import com.tellavo.zao.ui.main.mine.giflist.packagedetail.GifPackageDetailAct
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.AccountEvent
import com.tellavo.zao.video.view.VideoPreviewAct
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserGifPackageListPage : BaseRefreshListPage<UserGifPackageItem, UserGifPackageAdapter, UserGifPackageListPresenterImpl>(),
        UserGifPackageListContract.UserGifPackageListView, MainTabMineFragment.Refreshable {

    companion object {}

    /**
     * Set from the parent fragment in onAttach. It stays null if the parent is not a
     * SelectionCallback, and every use goes through a safe call.
     */
    private var callback: SelectionCallback? = null
    /**
     * Created in onPageReset and dismissed in onDeleteResult.
     */
    private var loadingDialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.user_gif_package_list

    override fun createPresenter(): UserGifPackageListPresenterImpl {
        return UserGifPackageListPresenterImpl(this)
    }

    override fun createAdapter(dataList: ArrayList<UserGifPackageItem>): UserGifPackageAdapter {
        return UserGifPackageAdapter(dataList, object : SelectableAdapter.SelectionListener<UserGifPackageItem> {
            override fun onItemClick(context: Context, data: UserGifPackageItem, position: Int) {
                // Clicking a package header does nothing. A gif flagged with hasMore opens its
                // whole package, and any other gif opens its video preview.
                if (data.isPackageItem) return
                if (data.hasMore) {
                    GifPackageDetailAct.start(context, data.gifPackage!!)
                } else {
                    VideoPreviewAct.launchSafeVideo(context, data.gif!!.videoId, data.gif!!.clipId)
                }
            }

            override fun onItemLongPress(position: Int, data: UserGifPackageItem) {}

            override fun onSelectedCountChanged(previousCount: Int, selectedCount: Int) {
                callback?.onItemSelectionChanged(selectedCount)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A parent that is not a SelectionCallback throws ClassCastException here. The
            // exception is caught, so the page still attaches with callback left null.
            callback = parentFragment as SelectionCallback
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so AccountEvents reach this page between
        // onCreate and onDestroy.
        EventBus.register(this)
        // A finished gif reloads the whole list, while a deleted gif (its own page deletes it as a
        // video) is removed locally by the video id in the "data" extra.
        registerBroadcast(object : BaseBroadcastReceiver() {
            override fun handleIntent(intent: Intent) {
                when (intent.action) {
                    "gif.make.success" -> requestData()
                    "gif.delete", "video.delete" -> {
                        val deleteId = intent.getStringExtra("data")
                        removeGifByVideoId(deleteId)
                    }
                }
            }
        }, "gif.make.success", "gif.delete", "video.delete")
    }

    /**
     * Removes only the first gif row whose video id matches. Its package header stays in place
     * even if that was the last gif shown under it.
     */
    private fun removeGifByVideoId(videoId: String) {
        var index = 0
        for (item in dataList) {
            if (!item.isPackageItem && item.gif != null && TextUtils.equals(item.gif!!.videoId, videoId)) {
                dataList.removeAt(index)
                adapter.notifyItemRemoved(index)
                // Breaking right after removeAt ends the loop before its iterator advances over
                // the changed list.
                break
            }
            index++
        }
    }

    override fun initViews(contentView: View) {
        super.initViews(contentView)
        val layoutManager = recyclerView!!.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Package headers, and any position the adapter reports as full span, fill all
                    // 4 columns; each gif takes one cell. Because || short-circuits, dataList is
                    // indexed only when isFullSpan returns false.
                    val isFooter = adapter.isFullSpan(position)
                    return if (isFooter || dataList[position].isPackageItem) getSpanCount() else 1
                }
            }
        }
    }

    override fun getItemId(data: UserGifPackageItem): String {
        // Package rows are identified by package name and gif rows by video id.
        return if (data.isPackageItem) data.gifPackage!!.name else data.gif!!.videoId

    }

    override fun getSpanCount(): Int = 4

    override fun onPageRefresh() {
        // Clears the current selection only; it does not reload any data.
        adapter.clearSelection()
    }

    override fun onPageReset() {
        // The dialog cannot be dismissed by touching outside it, so it stays until onDeleteResult
        // dismisses it.
        loadingDialog = LoadingDialog.showLoading(context!!, false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.show()
        // The presenter skips any package header rows when building the delete request.
        presenter.deleteGifs(adapter.getSelectedItems())
    }

    override fun onDeleteResult(success: Boolean) {
        if (loadingDialog != null) loadingDialog!!.dismiss()
        if (success) {
            // On success the selected rows are removed locally and the parent's selection is
            // reset, then the list is fully reloaded from the server.
            adapter.deleteSelectedItems()
            callback?.onSelectionReset()
            requestData()
        } else {
            // On failure the rows and selection stay as they were and only a toast is shown.
            showToast("请求失败")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(loginEvent: AccountEvent) {
        // Any AccountEvent, delivered on the main thread, reloads the list.
        requestData()
    }
}
