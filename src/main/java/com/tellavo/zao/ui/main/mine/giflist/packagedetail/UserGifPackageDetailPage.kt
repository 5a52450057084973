/*
 * Fragment that lists a package's gifs in a four-column grid, with refresh and paging handled by
 * BaseRefreshListPage and the presenter above. When the selection changes, it shows the host's
 * cancel menu and a lazily inflated delete panel. Tapping the panel asks for confirmation.
 * startDelete then shows a loading dialog and sends the selection to the presenter. On success,
 * onDeleteResult broadcasts each deleted id, removes the rows and hides the panel and menu.
 */
package com.tellavo.zao.ui.main.mine.giflist.packagedetail

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewStub
import com.tellavo.zao.R
import com.tellavo.zao.broadcast.BroadcastUtils
import com.tellavo.zao.gif.view.GifDetailActivity
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.ui.listener.SelectableAdapter
import com.tellavo.zao.util.ViewUtils

class UserGifPackageDetailPage : BaseRefreshListPage<Gif, GifPackageDetailAdapter, GifPackageDetailPresenterImpl>(), GifPackageDetailContract.View {
    private var progressDialog: Dialog? = null
    private var deletePanel: View? = null
    override fun getLayoutId() = R.layout.user_gif_package_detail_list
    /**
     * Rows are identified by videoId.
     */
    override fun getItemId(data: Gif): String = data.videoId

    override fun createAdapter(dataList: ArrayList<Gif>): GifPackageDetailAdapter {
        return GifPackageDetailAdapter(dataList,
                object : SelectableAdapter.SelectionListener<Gif> {
                    // Only the selected count is passed on; the total is ignored.
                    override fun onSelectedCountChanged(totalCount: Int, selectedCount: Int) = this@UserGifPackageDetailPage.onSelectedCountChanged(selectedCount)

                    override fun onItemLongPress(position: Int, item: Gif) {
                    }

                    override fun onItemClick(context: Context, item: Gif, position: Int) {
                        GifDetailActivity.start(context, item)
                    }

                })
    }

    override fun onItemClick(view: View, data: Gif, position: Int) {
        GifDetailActivity.start(view.context, data)
    }

    override fun createPresenter(): GifPackageDetailPresenterImpl {
        // Reads the package from the arguments the activity copied from its intent. It throws if
        // they are missing.
        val pkg = arguments!!.getParcelable<GifPackage>("extra_pkg")!!
        return GifPackageDetailPresenterImpl(this, pkg.packageId)
    }

    /**
     * Assumes the host activity is GifPackageDetailAct.
     */
    fun onSelectedCountChanged(count: Int) {
        (activity as GifPackageDetailAct).showCancelMenu()
        // A ViewStub can only be inflated once, so the panel is kept and reused on later calls.
        if (deletePanel == null) {
            deletePanel = requireView().findViewById<ViewStub>(R.id.viewstub_delete_panel).inflate().apply {
                setOnClickListener {
                    showDeleteConfirm()
                }
            }
        }
        val panel = deletePanel!!

        ViewUtils.slideInFromBottom(panel)
        // With zero items selected, the panel stays on screen but is disabled.
        panel.isEnabled = count > 0
    }

    private fun showDeleteConfirm() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.delete_video_confirm)
        builder.setPositiveButton(R.string.delete_confirm) { _, _: Int -> startDelete() }
        // Declining the deletion also leaves select mode, by clearing the selection.
        builder.setNegativeButton(R.string.cancel) { _: DialogInterface, _: Int -> clearSelect() }
        builder.show()
    }


    fun clearSelect() {
        (adapter as GifPackageDetailAdapter).clearSelection()
        ViewUtils.slideOutToBottom(deletePanel)
    }

    fun startDelete() {
        // The loading dialog is not cancelable, so the user waits for onDeleteResult, which
        // dismisses it.
        progressDialog = LoadingDialog.showLoading(context!!, false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        (presenter as GifPackageDetailPresenterImpl).deleteGifs((adapter as GifPackageDetailAdapter).getSelectedItems())
    }

    override fun onDeleteResult(isSuccess: Boolean) {
        progressDialog?.dismiss()
        // The selected items are read for the broadcasts before deleteSelectedItems runs, while
        // the selection still holds them.
        if (isSuccess) {
            (adapter as GifPackageDetailAdapter).getSelectedItems().forEach { BroadcastUtils.sendBroadcast(Intent("gif.delete").putExtra("data", it.videoId)) }
            (adapter as GifPackageDetailAdapter).deleteSelectedItems()
            if (activity is GifPackageDetailAct) {
                (activity as GifPackageDetailAct).hideCancelMenu()
            }

            ViewUtils.slideOutToBottom(deletePanel)
        } else {
            openUrl("请求失败")
        }
    }

    override fun getSpanCount(): Int {
        // The grid has four columns.
        return 4
    }
}
