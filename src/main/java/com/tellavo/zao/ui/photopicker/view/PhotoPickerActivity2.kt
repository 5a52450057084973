/*
 * Shows the device's photos and videos in a three-column grid, lets the user pick some, and
 * returns the picks to the caller. initData reads the picker config from the intent and starts one
 * of three PhotoLoader paths chosen by pickMode. The shared photoLoadCallback turns the first
 * folder's media into PhotoItemModel rows, then unbinds that loader through releasePicker. Taps on
 * a row's select view update selectedPhotos and selectedPositions together and push payload
 * updates to the adapter. The complete button puts selectedPhotos into the result intent and
 * finishes.
 */
package com.tellavo.zao.ui.photopicker.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.photopicker.PhotoPickerCreator
import com.tellavo.zao.ui.photopicker.entity.Photo
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder
import com.tellavo.zao.ui.photopicker.loader.PhotoLoader
import com.tellavo.zao.ui.photopicker.model.PhotoItemModel
import com.tellavo.zao.ui.photopicker.preview.PreviewActivity
import com.tellavo.zao.util.toast.ToastUtil
import com.tellavo.zao.video.view.StatusBarHelper
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook

class PhotoPickerActivity2 : BaseActivity() {
    companion object


    override fun getLayoutId(): Int {
        return R.layout.photo_picker_activity2
    }
    /**
     * Selects the loader path and the matching unbind call: 1 uses the presenter loader, 2 the
     * folder loader, and any other value loads all media.
     */
    private var pickMode = 0
    /**
     * Upper limit on picks; a value above 1 turns on numbered multi-select, otherwise each new
     * pick replaces the previous one.
     */
    private var maxCount = 0
    private val adapter = SimpleCementAdapter()
    private lateinit var tvComplete: TextView
    private val selectedPhotos = ArrayList<Photo>()
    private lateinit var tvTips: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Adapter positions of the picked rows, kept in step with selectedPhotos: both lists are
     * appended and cleared together.
     */
    private val selectedPositions = ArrayList<Int>()

    override fun initWindow(savedInstanceState: Bundle?) {
        super.initWindow(savedInstanceState)
        StatusBarHelper.initStatusBar(this, window, true)
    }

    override fun initView() {
        initToolbar()
        tvComplete = findViewById<View>(R.id.tv_complete) as TextView
        tvTips = findViewById<View>(R.id.tv_tips) as TextView
        recyclerView = findViewById<View>(R.id.recyclerview) as RecyclerView
        // One hook serves both clickable views of every PhotoItemModel row; onBindMany lists which
        // views get the listener.
        adapter.addEventHook(object : OnClickEventHook<PhotoItemModel.ViewHolder>(PhotoItemModel.ViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: PhotoItemModel.ViewHolder, position: Int, rawModel: CementModel<*>) {
                if (rawModel !is PhotoItemModel) {
                    return
                }
                // The preview view opens PreviewActivity for this photo and position and leaves
                // the selection state unchanged.
                if (view == viewHolder.previewView) {
                    PreviewActivity.start(this@PhotoPickerActivity2, (rawModel as PhotoItemModel?)!!.photo, position, false, 153)
                    return
                }
                if (view == viewHolder.selectView) {
                    val selected = selectedPhotos
                    val positions = selectedPositions
                    // selection
                    if (selected.contains(rawModel.photo)) {
                        // Boxing the position makes remove() match by value; remove(Int) would
                        // treat it as a list index.
                        positions.remove(Integer.valueOf(position))
                        selected.remove(rawModel.photo)
                        (rawModel as PhotoItemModel?)!!.photo.isSelected = false
                        // The deselected photo still holds its old selectedIndex, and
                        // renumberSelections uses it as the cut-off. For example, with picks
                        // numbered 1, 2 and 3, removing 2 turns 3 into 2.
                        adapter.notifyModelChanged(rawModel, "payload_normal")
                        // rearrange the selection state of the rest selected items
                        renumberSelections(rawModel.photo.selectedIndex)
                    } else {
                        // In multi mode a full selection rejects the tap with a toast naming
                        // maxCount. In single mode any earlier pick is unmarked and redrawn first,
                        // so the new tap replaces it.
                        val multiMode = maxCount > 1
                        if (multiMode) {
                            if (selected.size >= maxCount) {
                                ToastUtil.show("最多选择" + maxCount + "张图片")
                                return
                            }
                        } else {
                            if (!positions.isEmpty()) {
                                // In single mode positions holds at most one entry, so index 0 is
                                // the previous pick.
                                val cModel = adapter.getModel(positions[0])
                                if (cModel is PhotoItemModel) {
                                    cModel.photo.isSelected = false
                                    cModel.photo.selectedIndex = 0
                                    adapter.notifyModelChanged(cModel as PhotoItemModel?, "payload_normal")
                                }
                                selected.clear()
                                positions.clear()
                            }
                        }
                        // Appending keeps the pick order, and the photo's selectedIndex is then
                        // set to the new list size, so the third pick is numbered 3.
                        positions.add(position)
                        selected.add(rawModel.photo)
                        (rawModel as PhotoItemModel?)!!.photo.isSelected = true
                        (rawModel as PhotoItemModel?)!!.photo.multiSelect = multiMode
                        (rawModel as PhotoItemModel?)!!.photo.selectedIndex = selected.size
                        // Multi mode sends the pick number with the payload so the row can show
                        // it; single mode sends only the flag.
                        if (multiMode) {
                            adapter.notifyModelChanged(rawModel, listOf<Any>("payload_selected", selected.size))
                        } else {
                            adapter.notifyModelChanged(rawModel, listOf<Any>("payload_selected"))
                        }
                    }
                }
            }

            // Only these two views receive the click hook.
            override fun onBindMany(viewHolder: PhotoItemModel.ViewHolder): MutableList<View> {
                return mutableListOf(viewHolder.previewView, viewHolder.selectView)
            }
        })
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // Without a config, maxCount falls back to 5, the title falls back to a fixed default, the
        // tips are hidden and pickMode becomes 3, which loads all media.
        val pickerArgField = intent.getParcelableExtra<PhotoPickerCreator.PickerArgField>("picker config")
        maxCount = if (pickerArgField == null) 5 else pickerArgField.maxCount
        val title = if (pickerArgField == null) null else pickerArgField.title
        setTitle(if (TextUtils.isEmpty(title)) "选择图片" else title)
        val tips = if (pickerArgField == null) null else pickerArgField.tip
        if (TextUtils.isEmpty(tips)) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.text = tips
            tvTips.visibility = View.VISIBLE
        }
        pickMode = if (pickerArgField == null) 3 else pickerArgField.pickMode
        // All three paths report to the same photoLoadCallback, and releasePicker must use the
        // unbind call that matches the same pickMode.
        if (pickMode == 1) {
            PhotoLoader.loadWithPresenter(this, this, photoLoadCallback)
        } else if (pickMode == 2) {
            PhotoLoader.loadFolders(this, photoLoadCallback)
        } else {
            PhotoLoader.loadAll(this, photoLoadCallback)
        }
    }

    override fun initListener() {
        tvComplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With nothing picked the button does nothing and the activity stays open.
                if (selectedPhotos.size <= 0) {
                    return
                }
                val data = Intent()
                // The photos are returned in pick order under selected_list with RESULT_OK.
                data.putParcelableArrayListExtra("selected_list", selectedPhotos)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })
    }

    /**
     * Assigned while the activity is constructed, so it already exists when initData passes it to
     * PhotoLoader.
     */
    private val photoLoadCallback = object : PhotoLoader.LoadCallback {

        override fun onPhotosLoaded(photoF: List<PhotoFolder>?) {
            // Only the first folder is shown. A null list, an empty list or an empty folder adds
            // no rows, but the loader is still released.
            val photoFolder = photoF?.getOrNull(0)
            val photos = photoFolder?.photos
            if (photos != null && photos.isNotEmpty()) {
                // Paths that are neither image nor video are dropped, and each kept photo is
                // prepared before it is wrapped in a model.
                val wrappers = photos
                        .filter { photo -> Photo.isImage(photo.path) || Photo.isVideo(photo.path) }
                        .map { photo1 ->
                            photo1.prepare()
                            PhotoItemModel(photo1)
                        }
                adapter.addModels(wrappers)
            }
            // The loader is unbound right after its first delivery; onDestroy unbinds again and
            // also calls releaseAll.
            releasePicker()
        }
    }

    override fun onDestroy() {
        PhotoLoader.releaseAll()
        releasePicker()
        super.onDestroy()
    }

    /**
     * Uses the same branches as initData, so each load path is unbound through its own call.
     */
    private fun releasePicker() {
        if (pickMode == 1) {
            PhotoLoader.unbindPresenter(this)
        } else if (pickMode == 2) {
            PhotoLoader.unbindFolders(this)
        } else {
            PhotoLoader.unbindAll(this)
        }
    }

    /**
     * Closes the gap left by a removed pick: each still-selected model numbered above
     * startSelection drops by one and is redrawn with its new number. For example, with picks 1,
     * 2, 3 and 4 and startSelection 2, the photos numbered 3 and 4 become 2 and 3.
     */
    private fun renumberSelections(startSelection: Int) {
        for (index in selectedPositions) {
            val cModel = adapter.getModel(index)
            if (cModel is PhotoItemModel) {
                if (cModel.photo.isSelected) {
                    if (cModel.photo.selectedIndex > startSelection) {
                        --cModel.photo.selectedIndex
                        adapter.notifyModelChanged(cModel, listOf<Any>("payload_selected", cModel.photo.selectedIndex))
                    }
                }
            }
        }
    }
}
