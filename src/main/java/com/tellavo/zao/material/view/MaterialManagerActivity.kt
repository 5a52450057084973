/*
 * Shows the user's materials in a paged two-column grid and lets them add, open and delete items.
 * Loading goes through the presenter: onRetry is used for the first page and for each further
 * page, onClear reloads from scratch, and showClips either replaces or appends the adapter data. A
 * long press on a removable item puts every row into a shared selection mode. Taps then toggle
 * adapter positions in selectedPositions, and the delete dialog turns those positions into an id
 * list for the presenter, while showLoading drops the same models from the list. EventBus deletion
 * and refresh events, and coming back from the add-material web page, also update the list.
 */
package com.tellavo.zao.material.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.common.HeaderModel
import com.tellavo.zao.material.MaterialContract.ClipActionCallback
import com.tellavo.zao.material.MaterialContract.MaterialView
import com.tellavo.zao.material.clip.MaterialDelEvent
import com.tellavo.zao.material.clip.MaterialItem as MaterialItemModel
import com.tellavo.zao.material.clip.MaterialRefreshEvent
import com.tellavo.zao.material.presenter.MaterialListPresenterImpl
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils as UIUtil
import com.tellavo.zao.video.view.MakeVideoActivityV2
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnLongClickEventHook
import com.talvetra.framework.cement.eventhook.OnClickEventHook

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.ArrayList

class MaterialManagerActivity : BaseToolbarActivity(), MaterialView {

    companion object Navigator {
        /**
         * Starts the screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MaterialManagerActivity::class.java))
        }
    }

    // 从添加素材网页返回时重新加载列表
    private var pendingReload = false
    // 刷新
    private var refreshing = false
    // 素材馆header是否已显示
    private var headerShown = false

    /**
     * Holds header models ahead of data models; the span lookup, both event hooks and
     * selectedPositions all refer to items by this adapter's positions.
     */
    private val adapter: SimpleCementAdapter = SimpleCementAdapter()
    /**
     * Receives this activity as its view; every list load, reload and delete request made in this
     * class goes through it.
     */
    private val presenter: ClipActionCallback = MaterialListPresenterImpl(this)

    private lateinit var parentLayout: View
    private lateinit var rvLayout: View
    private lateinit var recyclerView: LoadMoreRecyclerView2
    private lateinit var addMaterialTv: TextView
    private lateinit var addMaterialLayout: View
    private lateinit var addPanelLayout: View
    private lateinit var addVideoLayout: View
    private lateinit var addPicLayout: View
    private lateinit var addCloseImg: View
    private lateinit var gaussImg: ImageView
    private lateinit var gaussLayout: View
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var selectModelCancelTv: TextView
    private lateinit var deleteTv: TextView

    // 正在被选择(删除)的素材的位置信息(adapter中的位置)
    private val selectedPositions = ArrayList<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_material_manager
    }

    /**
     * Binds every lateinit view field and registers for EventBus events. initData and
     * initPresenter use these fields, so this must run before them, and onDestroy undoes the
     * registration.
     */
    override fun initListeners() {
        super.initListeners()
        initToolbar()

        parentLayout = findViewById(R.id.parentLayout)
        rvLayout = findViewById(R.id.rvLayout)
        recyclerView = findViewById(R.id.recyclerView)
        addMaterialTv = findViewById(R.id.addMaterialTv)
        addMaterialLayout = findViewById(R.id.addMaterialLayout)
        addPanelLayout = findViewById(R.id.addPanelLayout)
        addVideoLayout = findViewById(R.id.addVideoLayout)
        addPicLayout = findViewById(R.id.addPicLayout)
        addCloseImg = findViewById(R.id.addCloseImg)
        gaussImg = findViewById(R.id.gaussImg)
        gaussLayout = findViewById(R.id.gaussLayout)
        refreshLayout = findViewById(R.id.refreshLayout)
        selectModelCancelTv = findViewById(R.id.selectModelCancelTv)
        deleteTv = findViewById(R.id.deleteTv)

        EventBus.getDefault().register(this)
    }

    override fun initData() {
        super.initData()

        // The grid has two columns. The span lookup reads the model at each position, so both
        // header types fill a whole row while each material item takes one cell. Example: a
        // HeaderModel at position 0 fills the first row alone, and the next two items share the
        // second row.
        recyclerView.setLayoutManager(GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val model = adapter.getModel(position)
                    // 全宽
                    return if (model is HeaderModel || model is MaterialEmptyItem) 2 else 1
                }
            }
        })
        // Paging reuses onRetry, the same call that starts the first load in initPresenter;
        // showClips ends each page with finishLoadMore.
        recyclerView.setOnLoadMoreListener(object : LoadMoreRecyclerView2.OnLoadMoreListener {
            override fun onLoadMore() {
                presenter.onRetry()
            }
        })

        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the list behind it.
        addMaterialLayout.setOnClickListener { }

        addMaterialTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uses a blurred snapshot of the whole screen as the overlay backdrop, then fades
                // the backdrop in and slides the add panel in. Both failure branches skip the blur
                // by hiding gaussImg but still open the panel, so a failed snapshot or blur never
                // stops the user from adding material; only the out-of-memory case is reported.
                try {
                    //截屏
                    val bitmap = UIUtil.createBitmapFromView(parentLayout, 0, 0)
                    //显示
                    val gaussBitmap = UIUtil.blurBitmap(context, bitmap, 25, 0.25f)
                    gaussImg.setImageBitmap(gaussBitmap)

                    val loadAnim = AnimationUtils.loadAnimation(context, R.anim.anim_material_fade_in)
                    loadAnim.interpolator = DecelerateInterpolator()
                    gaussLayout.visibility = View.VISIBLE
                    gaussLayout.animation = loadAnim
                    UIUtil.slideInFromLeft(addPanelLayout)

                    addMaterialLayout.visibility = View.VISIBLE
                } catch (e: Exception) {
                    gaussImg.visibility = View.GONE
                    UIUtil.slideInFromLeft(addPanelLayout)
                    addMaterialLayout.visibility = View.VISIBLE
                } catch (e: OutOfMemoryError) {
                    gaussImg.visibility = View.GONE
                    CommonUtil.reportError("MaterialManagerActivity Gauss error", "gauss error")
                    UIUtil.slideInFromLeft(addPanelLayout)
                    addMaterialLayout.visibility = View.VISIBLE
                }
            }
        })
        addCloseImg.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                animateOutAddPanel()
            }
        })
        addVideoLayout.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                // Each add entry hands a fixed code to the presenter: 17 from the video entry here
                // and 16 from the picture entry below.
                presenter.onPositionChanged(17)
            }
        })
        addPicLayout.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                presenter.onPositionChanged(16)
            }
        })

        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The refreshing flag stays set until showClips clears it, so a second pull before
                // then does not call onClear again.
                if (refreshing) {
                    return
                }
                refreshing = true
                presenter.onClear()
            }
        })

        selectModelCancelTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                exitSelectionMode()
            }
        })

        deleteTv.setOnClickListener(object : DebouncedClickListener(){
            override fun onDebouncedClick(view: View) {
                // With nothing selected, no dialog is shown.
                if (selectedPositions.isEmpty()) {
                    return
                }
                val dialog = AlertDialog.Builder(context)
                        .setMessage("确定删除吗？")
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Builds a comma-separated id list in selection order and skips
                                // positions that no longer hold a material item. Example: selected
                                // items with ids 5 then 9 give "5,9,", and the trailing comma is
                                // cut to give "5,9". If no position yields an id, nothing is sent.
                                var ids = ""
                                for (position in selectedPositions) {
                                    val model = adapter.getModel(position)
                                    if (model is MaterialItemModel) {
                                        val theme = model.themeModel.source
                                        ids += theme.id.toString() + ","
                                    }
                                }
                                if (ids.isEmpty()) {
                                    return
                                }
                                ids = ids.substring(0, ids.length-1)
                                // This handler changes neither the list nor selectedPositions; in
                                // this class the selected models are removed in showLoading.
                                presenter.onClipClick(ids)
                            }
                        })
                        .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ -> })
                        .show()
            }
        })
    }

    override fun initPresenter() {
        super.initPresenter()

        // Added once, before the first load; the span lookup gives it a full row.
        adapter.addHeader(HeaderModel())
        adapter.addEventHook(object : OnClickEventHook<MaterialItemModel.MaterialViewHolder>(MaterialItemModel.MaterialViewHolder::class.java) {
            override fun onBind(viewHolder: MaterialItemModel.MaterialViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: MaterialItemModel.MaterialViewHolder, position: Int, model: CementModel<*>) {
                // In selection mode a tap only toggles the item. Deselecting notifies the model
                // with payload 3, and selecting notifies it with payload 2. The adapter position
                // in selectedPositions and the source's materialSelect flag change together, and
                // nothing is opened.
                if (model is MaterialItemModel) {
                    // 选择状态
                    if (MaterialItemModel.SelectionState.selectionMode) {
                        if (selectedPositions.contains(position)) {
                            adapter.notifyModelChanged(model, 3)
                            selectedPositions.remove(position)
                            val theme = model.themeModel.source
                            theme.materialSelect = false
                        } else {
                            adapter.notifyModelChanged(model, 2)
                            selectedPositions.add(position)
                            val theme = model.themeModel.source
                            theme.materialSelect = true
                        }
                        return
                    }

                    // Outside selection mode, a non-empty materialGoto takes priority and is
                    // routed as a scheme link. Otherwise only items whose materialStatus is 11 or
                    // 13 open an editor: theme 103 opens MakeAlbumActivity and theme 100 opens
                    // MakeVideoActivityV2. Any other status or theme ignores the tap.
                    val themeModel = model.themeModel
                    val temMaterial = themeModel.source
                    if (!TextUtils.isEmpty(temMaterial.materialGoto)) {
                        openMaterialLink(temMaterial.materialGoto)
                        return
                    }

                    if (themeModel.source.materialStatus == 11 || themeModel.source.materialStatus == 13) {
                        when (themeModel.theme) {
                            103 -> context.let {
                                themeModel.source.run {
                                    MakeAlbumActivity.start(
                                            it,
                                            id, 0, true, null, null
                                    )
                                }
                            }
                            100 -> MakeVideoActivityV2.startForPublishResult(this@MaterialManagerActivity, themeModel.source.id, null, null, true)
                        }
                    }
                }
            }
        })

        adapter.addEventHook(object : OnLongClickEventHook<MaterialItemModel.MaterialViewHolder>(MaterialItemModel.MaterialViewHolder::class.java) {
            override fun onBind(viewHolder: MaterialItemModel.MaterialViewHolder): View? {
                return viewHolder.itemView
            }

            // Only items whose allowRemove equals 1 start selection mode, and then the long press
            // is consumed. Other models and non-removable items return false and leave the event
            // unconsumed.
            override fun onLongClick(view: View, viewHolder: MaterialItemModel.MaterialViewHolder, position: Int, model: CementModel<*>): Boolean {
                if (model !is MaterialItemModel) {
                    return false
                }
                val themeModel = model.themeModel
                return if (themeModel.source.allowRemove == 1) {
                    enterSelectionMode()
                    return true
                } else {
                    false
                }
            }


        })

        recyclerView.setAdapter(adapter)

        // Starts the first load once the adapter is attached.
        presenter.onRetry()
    }

    /**
     * 长按素材后，进入素材选择(删除)状态
     */
    private fun enterSelectionMode() {
        // The flag lives on the item model type, so every row reads the same mode. Each data model
        // is notified with payload 1 so that rows redraw under the new mode, and the selection is
        // cleared so that it starts empty.
        MaterialItemModel.SelectionState.selectionMode = true
        adapter.dataModels.forEach { model ->
            adapter.notifyModelChanged(model, 1)
        }
        deleteTv.visibility = View.VISIBLE
        addMaterialTv.visibility = View.GONE
        selectModelCancelTv.visibility = View.VISIBLE
        selectedPositions.clear()
    }

    /**
     * 退出素材选择状态。按钮恢复到初始状态
     */
    private fun exitSelectionMode() {
        // Mirrors enterSelectionMode: every data model is notified with payload 1, and the buttons
        // and the selection return to their initial state.
        MaterialItemModel.SelectionState.selectionMode = false
        adapter.dataModels.forEach { model ->
            adapter.notifyModelChanged(model, 1)
        }
        deleteTv.visibility = View.GONE
        addMaterialTv.visibility = View.VISIBLE
        selectModelCancelTv.visibility = View.GONE
        selectedPositions.clear()
    }

    override fun onResume() {
        super.onResume()
        // Set by showError after it opens the add-material web page. The first resume after that
        // reloads the list once and clears the flag.
        if (pendingReload) {
            pendingReload = false
            presenter.onClear()
        }
    }

    override fun showClips(dataList: List<CementModel<*>>, hasMore: Boolean, total: Int, refresh: Boolean, addMaterialUrl: String?) {
        if (refresh) {
            // A refresh replaces all data, so stored positions would point at new models; leaving
            // selection mode first discards them.
            exitSelectionMode()
        }
        // Ends the pull-to-refresh spinner that was started in onRefresh.
        if (refreshing) {
            refreshing = false
            refreshLayout.isRefreshing = false
        }

        // The MaterialEmptyItem header is tried only on the first result. If that result has no
        // addMaterialUrl, the header is never added, because headerShown is already true.
        if (!headerShown) {
            headerShown = true
            // 显示素材馆header
            addMaterialUrl?.run {
                adapter.addHeader(MaterialEmptyItem(addMaterialUrl))
            }
        }
        // A refresh clears and replaces the data, and any other result is appended. finishLoadMore
        // runs in both cases to end the paging state.
        if (refresh) {
            adapter.clearData()
            adapter.updateDataList(dataList, hasMore)
        } else {
            adapter.addModels(dataList, hasMore)
        }
        recyclerView.finishLoadMore()

    }

    override fun onBackPressed() {
        // Back first closes the add overlay if it is open, and leaves the screen only when the
        // overlay is not visible.
        if (addMaterialLayout.getVisibility() == View.VISIBLE) {
            animateOutAddPanel()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun receiveMaterialDelEvent(event: MaterialDelEvent?) {
        // Keeps the data models whose source id equals clipId and removes the first of them; when
        // nothing matches, the list is unchanged.
        event?.run {
            val list = adapter.dataList
            val eventModel = list.filter { m ->
                val themeModel = (m as MaterialItemModel).themeModel
                val video = themeModel.source
                video.id == event.clipId
            }
            if (!eventModel.isNullOrEmpty()) {
                adapter.removeModel(eventModel[0])
            }
        }
    }

    @Subscribe
    fun receiveMaterialRefreshEvent(event: MaterialRefreshEvent?) {
        // Any refresh event reloads the whole list through onClear, whatever the event holds.
        presenter.onClear()
    }

    private fun animateOutAddPanel() {
        // fillAfter keeps the backdrop faded out until the slide-out ends. Only then does the
        // callback hide the panel, the backdrop and the overlay together, so the overlay stays
        // visible and clickable during the animation.
        val loadAnim = AnimationUtils.loadAnimation(context, R.anim.anim_material_fade_out)
        loadAnim.interpolator = AccelerateInterpolator()
        loadAnim.fillAfter = true
        gaussLayout.animation = loadAnim
        loadAnim.start()

        UIUtil.slideOutWithCallback(addPanelLayout, object : UIUtil.AnimationEndCallback {
            override fun onAnimationEnd2() {
                addPanelLayout.visibility = View.GONE
                gaussLayout.visibility = View.GONE
                addMaterialLayout.visibility = View.GONE
            }
        })
    }

    /**
     * The type argument is not used. The add panel is closed and the add-material page is opened,
     * and pendingReload makes onResume reload the list when the user comes back.
     */
    override fun showError(type: Int, addMaterialUrl: String?) {
        animateOutAddPanel()
        pendingReload = true
        WebActivity.open(context, addMaterialUrl)
    }

    /**
     * Passes the materialGoto value of a tapped item to SchemeRouter unchanged.
     */
    fun openMaterialLink(materialGoto: String) {
        SchemeRouter.goTo(context, materialGoto)
    }

    override fun showToast(webUrl: String) {
        // Opens webUrl in WebActivity.
        WebActivity.open(context, webUrl)
    }

    /**
     * Models are collected before anything is removed, because exitSelectionMode() clears
     * selectedPositions and each removal would shift the positions still waiting. Removal
     * afterwards goes by model, not by index.
     */
    override fun showLoading() {
        val deletedModels = ArrayList<CementModel<*>>()
        for (selectedPosition in selectedPositions) {
            // The !! requires every selected position to still hold a model when this runs.
            val model = adapter.getModel(selectedPosition)!!
            deletedModels.add(model)
        }
        selectedPositions.clear()
        exitSelectionMode()

        for (model in deletedModels) {
            adapter.removeModel(model)
        }
        openUrl("删除成功")
    }
}
