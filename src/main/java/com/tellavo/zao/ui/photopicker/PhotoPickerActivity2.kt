/*
 * Shows a three-column grid of media loaded through MediaStoreHelper, lets the user check items up
 * to a configured limit, and returns the checked photos to the caller. initListeners finds the
 * views and installs the click hook. initPresenter reads the picker config from the intent and
 * starts the loader chosen by selectMode. pickerCallback then fills the adapter. initPresenter
 * writes to tvTips, so initListeners must have assigned the views before it runs.
 */
package com.tellavo.zao.ui.photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.photopicker.adapter.PhotoItem
import com.tellavo.zao.ui.photopicker.entity.Photo
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder
import com.tellavo.zao.ui.photopicker.loader.MediaStoreHelper
import com.tellavo.zao.ui.photopicker.preview.PreviewActivity
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.view.StatusBarUtil
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook

class PhotoPickerActivity2 : BaseToolbarActivity() {
    private lateinit var tvComplete: TextView
    private lateinit var tvTips: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Picks the loader: 1 for image albums, 2 for video albums, any other value for file albums;
     * destroyMediaLoader uses the same mapping.
     */
    private var selectMode: Int = 0
    /**
     * Above 1 the picker is multi-select with this cap; at 1 or less a new pick replaces the
     * previous one.
     */
    private var maxSelectCount: Int = 0
    private val adapter = SimpleCementAdapter()
    /**
     * Parallel lists: entries at the same index describe one selection, so the click hook always
     * changes both together.
     */
    private val selectedPhotos = ArrayList<Photo>()
    private val selectedPositions = ArrayList<Int>()

    override fun getLayoutId(): Int = R.layout.photo_picker_activity2

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this@PhotoPickerActivity2, window, true)
    }

    override fun initListeners() {
        initToolbar()
        tvComplete = findViewById(R.id.tv_complete)
        tvTips = findViewById(R.id.tv_tips)
        recyclerView = findViewById(R.id.recyclerview)

        // 点击图片进入预览，点击勾选区域切换选中状态
        adapter.addEventHook(object : OnClickEventHook<PhotoItem.PhotoViewHolder>(PhotoItem.PhotoViewHolder::class.java) {
            // Clicks come from both the thumbnail and the check area, and onClick tells them apart
            // by comparing the view.
            override fun onBindMany(viewHolder: PhotoItem.PhotoViewHolder): List<View>? {
                return listOf(viewHolder.image, viewHolder.flCheck)
            }

            override fun onClick(view: View, viewHolder: PhotoItem.PhotoViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                if (rawModel !is PhotoItem) return
                if (view == viewHolder.image) {
                    PreviewActivity.startPreview(this@PhotoPickerActivity2, rawModel.photo, position, false, 153)
                } else if (view == viewHolder.flCheck) {
                    if (selectedPhotos.contains(rawModel.photo)) {
                        // On a List<Int>, Kotlin's remove(element) removes the matching position
                        // value, not the entry at that index.
                        selectedPositions.remove(position)
                        selectedPhotos.remove(rawModel.photo)

                        rawModel.photo.checked = false
                        adapter.notifyModelChanged(rawModel, "payload_normal")
                        // selectedIndex still holds the removed photo's old number here, so it
                        // serves as the renumbering threshold.
                        renumberSelectedAfter(rawModel.photo.selectedIndex)
                    } else {
                        val multiSelect = this@PhotoPickerActivity2.maxSelectCount > 1
                        if (multiSelect) {
                            // At the cap a toast is shown and nothing changes; with maxSelectCount
                            // 5, a sixth pick is refused.
                            if (selectedPhotos.size >= maxSelectCount) {
                                ToastUtil.show("最多选择${maxSelectCount}张图片")
                                return
                            }
                        } else {
                            // In single-select mode, the previously checked item is unchecked and
                            // redrawn, then both lists are emptied so the new pick stands alone.
                            if (selectedPositions.isNotEmpty()) {
                                val firstCheckedModel = adapter.getModel(selectedPositions[0])
                                if (firstCheckedModel is PhotoItem) {
                                    firstCheckedModel.photo.checked = false
                                    adapter.notifyModelChanged(firstCheckedModel, "payload_normal")
                                }
                                selectedPhotos.clear()
                                selectedPositions.clear()
                            }
                        }

                        selectedPositions.add(position)
                        selectedPhotos.add(rawModel.photo)
                        rawModel.photo.checked = true
                        rawModel.photo.locked = multiSelect
                        // selectedIndex is the 1-based pick order, so the third photo picked gets
                        // 3.
                        rawModel.photo.selectedIndex = selectedPhotos.size

                        if (!multiSelect) {
                            adapter.notifyModelChanged(rawModel, listOf("payload_selected"))
                        } else {
                            // Only multi-select mode adds the order number to the payload, so the
                            // item can show it.
                            adapter.notifyModelChanged(rawModel, listOf("payload_selected", selectedPhotos.size))
                        }
                    }
                }
            }
        })
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }

    /**
     * Closes the gap left by an unchecked photo: each still-checked photo numbered above index
     * drops by one and is redrawn. With picks numbered 1, 2 and 3, removing 2 turns 3 into 2.
     */
    private fun renumberSelectedAfter(index: Int) {
        for (checked in selectedPositions) {
            val model = adapter.getModel(checked)
            if (model !is PhotoItem) continue
            val photo = model.photo
            if (photo.checked && photo.selectedIndex > index) {
                photo.selectedIndex--
                adapter.notifyModelChanged(model, listOf("payload_selected", photo.selectedIndex))
            }
        }
    }

    override fun initPresenter() {
        super.initPresenter()

        val args: PhotoPickerCreator.PickerArgField? = intent.getParcelableExtra("picker config")
        // Without a config the cap defaults to 5.
        this.maxSelectCount = args?.maxCount ?: 5

        val subTitle = args?.title
        // TextUtils.isEmpty treats null as empty, so a missing or empty title falls back to the
        // fixed default text.
        title = if (TextUtils.isEmpty(subTitle)) "选择图片" else subTitle

        val minCount = args?.subTitle
        if (TextUtils.isEmpty(minCount)) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.text = minCount
            tvTips.visibility = View.VISIBLE
        }

        // selectMode comes from the config's minCount field; without a config it is 3, which
        // selects the file-album loader.
        selectMode = args?.minCount ?: 3

        when (selectMode) {
            1 -> MediaStoreHelper.loadAlbums(this, this, pickerCallback)
            2 -> MediaStoreHelper.loadVideoAlbums(this, pickerCallback)
            else -> MediaStoreHelper.loadFileAlbums(this, pickerCallback)
        }
    }

    private val pickerCallback = object : MediaStoreHelper.AlbumListener {
        override fun onAlbumsLoaded(albums: MutableList<PhotoFolder>?) {
            // Only the first album's photos are used, and an empty list leaves the adapter
            // unchanged.
            val imgList: MutableList<Photo>? = albums!![0].photos
            if (imgList != null && imgList.isNotEmpty()) {
                val filterList = imgList.filter { Photo.isImage(it.title) || Photo.isVideo(it.title) }
                // Only entries whose title passes Photo.isImage or Photo.isVideo are kept, and
                // each gets resetSelection before it is wrapped in a PhotoItem.
                val itemList = filterList.map { it.resetSelection(); PhotoItem(it) }
                adapter.updateDataList(itemList)
            }
            // The loader is released after this delivery, whether or not anything was shown.
            destroyMediaLoader()
        }
    }

    override fun initData() {
        tvComplete.setOnClickListener {
            val pickedList = this.selectedPhotos
            // With nothing selected the tap is ignored; otherwise the list is returned under
            // "selected_list" with RESULT_OK.
            if (pickedList.size <= 0) return@setOnClickListener
            val data = Intent()
            data.putParcelableArrayListExtra("selected_list", pickedList)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onDestroy() {
        // The pending album task is cancelled and this mode's loader released before the base
        // class tears down.
        MediaStoreHelper.cancelAlbumTask()
        destroyMediaLoader()
        super.onDestroy()
    }

    private fun destroyMediaLoader() {
        when (selectMode) {
            1 -> {
                MediaStoreHelper.destroyAlbumLoader(this)
            }
            2 -> {
                MediaStoreHelper.destroyVideoLoader(this)
            }
            else -> {
                MediaStoreHelper.destroyFileLoader(this)
            }
        }
    }
}
