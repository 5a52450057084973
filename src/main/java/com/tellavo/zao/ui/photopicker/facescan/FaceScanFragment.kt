/*
 * Shows a three-column grid of face features found in the user's photos and runs a two-stage face
 * scan to fill it. Starting a scan first loads stored features from the repository on an io thread
 * and shows them. It then asks the host PhotoPickerActivity for its albums, takes the first
 * folder's photo paths, drops those already covered by stored features and hands the rest to
 * FaceScanManager. Progress comes back through WeakScanCallback, which appends each batch on the
 * UI thread and passes it to FeatureSyncManager, while completion or error restores the title and
 * ends the scan Observable.
 */
package com.tellavo.zao.ui.photopicker.facescan

import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.database.repository.FeatureMediaRepository
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.photopicker.FeatureMediaCallback
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity
import com.tellavo.zao.ui.photopicker.adapter.FeatureMediaAdapter
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder
import com.tellavo.zao.ui.photopicker.loader.FeatureSyncManager
import com.tellavo.zao.util.CollectionUtils
import com.mm.util.StringUtils2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

class FaceScanFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView

    private var pickerListener: FeatureMediaCallback? = null
    /**
     * Guards startScan against repeat calls; it is set before any async work, so a second call
     * made while loading is still running returns at once.
     */
    private var scanStarted = false
    /**
     * True only when the stored feature list came back empty, and isFaceScanRunning needs both
     * this and FaceScanManager.scanning.
     */
    private var scanInProgress = false

    // 特征图片列表
    private val mediaList = ArrayList<FeatureMedia>()
    private val mediaRepository = FeatureMediaRepository()
    /**
     * The adapter is given mediaList itself, and both listeners index mediaList with the adapter
     * position, so the list must only be changed together with an adapter notification.
     */
    private var adapter = FeatureMediaAdapter(mediaList, object : FeatureMediaAdapter.ItemActionListener {
        override fun onItemLongClick(view: View, position: Int) {
            val feature = mediaList[position]
            // Long press prefers the feature's source image, then falls back to imagePath, and
            // only when both are empty passes the E2 error text to openUrl.
            if (StringUtils2.isEmpty(feature.sourceImagePath)) {
                val origin = mediaList[position].imagePath
                if (!StringUtils2.isEmpty(origin)) {
                    openImage(File(origin))
                } else {
                    openUrl("数据异常，请稍后再试E2")
                }
            } else {
                openImage(File(mediaList[position].sourceImagePath))
            }
        }

        override fun onItemClick(view: View, position: Int) {
            // If the host does not implement FeatureMediaCallback, pickerListener stays null and a
            // click does nothing.
            pickerListener?.let {
                val media = mediaList[position]
                it.onMediaPicked(media)
            }
        }
    })

    /**
     * 与宿主Activity通讯
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is caught and printed, leaving pickerListener null instead of crashing
            // the attach.
            pickerListener = context as FeatureMediaCallback
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.photo_picker_scan_faces
    }

    override fun initViews(view: View) {
        recyclerView = fview(R.id.recyclerview)
        recyclerView.adapter = adapter
        val layoutManager = GridLayoutManager(context, 3)
        // Positions the adapter reports as privacy positions span all 3 columns as a full-width
        // row, and every other item takes one column, giving three features per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isPrivacyPosition(position)) 3 else 1
            }

        }
        recyclerView.layoutManager = layoutManager
    }

    /**
     * 查看特征来源图片
     */
    fun openImage(file: File) {
        // A null fragmentManager means the fragment is not attached, so the E1 error text is
        // passed to openUrl instead of opening the dialog.
        if (fragmentManager != null) {
            (activity as PhotoPickerActivity).showAlbumFeatureDialog(file)
        } else {
            openUrl("发生错误E1")
        }
    }

    /**
     * 确认是否自动查找，可能需要扫描本地文件
     */
    fun confirmAutoFind(create: Boolean) {
        // Passing false does nothing.
        if (create) {
            // The per-user flag is stored only from the positive button, so after one agreement
            // later calls start the scan directly, while cancelling leaves it unset and the dialog
            // appears again.
            if (!KvStorage.getUserBoolean("key_agree_auto_find_feature", false)) {
                AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(getString(R.string.feature_auto_find_alert_msg))
                        .setPositiveButton("自动查找") { _, _ ->
                            startScan()
                            KvStorage.putUserValue("key_agree_auto_find_feature", true)
                        }
                        .setNegativeButton("取消") { _, _ -> }
                        .show()
            } else {
                startScan()
            }
        }
    }

    /**
     * 开始扫描
     */
    private fun startScan() {
        if (scanStarted) {
            return
        }
        scanStarted = true

        // First stage: stored features are read on an io thread and delivered on the main thread,
        // where the grid and title are touched.
        val disposable = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .flatMap(Function<Boolean, Observable<List<FeatureMedia>>> { Observable.just(mediaRepository.findScanedFaces()) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it ->
                    scanInProgress = if (CollectionUtils.isEmpty(it)) {
                        activity?.setTitle(R.string.scan_faces_ing)
                        true
                    } else {
                        appendMedia(it)
                        activity?.setTitle(R.string.title_select_photo)
                        false
                    }

                    val activity = activity
                    val pickerActivity = if (activity is PhotoPickerActivity) activity else null
                    // The second stage only runs when the host is a PhotoPickerActivity; otherwise
                    // the chain is skipped and disposable is null.
                    val disposable = pickerActivity?.loadAlbums()
                            ?.map { dirList -> if (!dirList.isEmpty()) dirList[0] else PhotoFolder() }
                            ?.flatMap(Function<PhotoFolder, Observable<Any>> { dir ->
                                val scanList = dir.photoPaths
                                MDLog.d("FeatureScan -- ", "开始扫脸 " + scanList.size)
                                // 去除已经扫描过的图片
                                val leftIds = excludeScanned(scanList, it)
                                MDLog.d("FeatureScan -- ", "比对后需要扫描数据: " + leftIds.size)
                                // This Observable stays open until WeakScanCallback calls
                                // onComplete or onError on the weakly held emitter.
                                Observable.create(ObservableOnSubscribe<Any> { scanEmitter ->
                                    FaceScanManager.startScan(leftIds, WeakScanCallback(WeakReference(scanEmitter), this@FaceScanFragment))
                                })
                            })
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(Consumer<Any> { }, Consumer<Throwable> {
                                reset()
                                MDLog.d("FeatureScan -- ", "开始扫脸发生错误")
                            })
                    addDisposable(disposable)
                }, Consumer<Throwable> {
                    reset()
                    MDLog.d("FeatureScan -- ", "开始扫脸发生错误")
                })
        addDisposable(disposable)
    }

    /**
     * 过滤已经扫描过的图片
     */
    private fun excludeScanned(list: List<String>, it: List<FeatureMedia>): List<String> {
        // An empty photo list returns an empty result even if stored features exist.
        if (CollectionUtils.isEmpty(list)) {
            // 没有新的图片
            return ArrayList()
        }
        // With no stored features every photo path is returned unchanged.
        if (CollectionUtils.isEmpty(it)) {
            return list
        }
        val scanedList = ArrayList<String>()
        for (media in it) {
            // Features without a source path cannot match any photo, so they are skipped.
            if (StringUtils2.isEmpty(media.sourceImagePath)) {
                continue
            }
            scanedList.add(media.sourceImagePath)
        }
        val needScan = ArrayList<String>()
        for (origin in list) {
            // A linear contains check, so for paths [a, b, c] and one feature from b the result is
            // [a, c]; duplicate paths in the input are kept.
            if (!scanedList.contains(origin)) {
                needScan.add(origin)
            }
        }
        return needScan
    }

    private fun restoreTitle() {
        activity?.setTitle(R.string.title_select_photo)
    }

    /**
     * Sets the same title as restoreTitle and is called from the error callback.
     */
    private fun restoreTitleOnError() {
        activity?.setTitle(R.string.title_select_photo)
    }

    /**
     * 扫描是否在进行中
     */
    fun isFaceScanRunning(): Boolean {
        // Both flags must hold, so when stored features were shown scanInProgress is false and
        // this returns false even while the manager scans.
        return FaceScanManager.scanning && scanInProgress
    }

    /**
     * 扫描一张图片生成特征的回调
     */
    private fun onImageScanned(imagePath: String, mediaList: List<FeatureMedia>?, position: Int) {
        MDLog.d("FeatureScan -- ", "扫描一张图片 " + imagePath + "  数量 " + (mediaList?.size) + "  位置=" + position)
        if (mediaList != null && !mediaList.isEmpty()) {
            // The scanner callback may arrive off the main thread, so the grid update and sync are
            // posted to the UI thread; a null activity drops the batch, and null or empty batches
            // are ignored.
            activity?.runOnUiThread(Runnable {
                // 更新UI
                appendMedia(mediaList)
                FeatureSyncManager.getInstance().syncMedias(mediaList)
            })
        }
    }

    private fun appendMedia(it: List<FeatureMedia>) {
        // 过滤可能的错误数据
        val validFeatureList = it.filterNot {
            (StringUtils2.isEmpty(it.sourceImagePath) || !File(it.sourceImagePath).exists())
        }
        val startIndex = mediaList.size + 1
        mediaList.addAll(validFeatureList)
        adapter.notifyItemRangeInserted(startIndex, validFeatureList.size)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // FaceScanManager.scanning is shared state, and clearing it here makes isFaceScanRunning
        // return false for any later caller.
        FaceScanManager.scanning = false
        FeatureSyncManager.getInstance().stop()
    }

    private fun onNoScanNeeded() {
        // no-op
    }

    companion object {
        /**
         * 弱引用回调
         */
        private class WeakScanCallback(private val emitterRef: WeakReference<ObservableEmitter<Any>>, frag: FaceScanFragment) : FaceScanManager.FaceScanListener {
            private val fragmentRef = WeakReference(frag)
            override fun onProgress(imagePath: String, mediaList: List<FeatureMedia>, position: Int) {
                val fragment = fragmentRef.get()
                if (fragment != null) {
                    fragment.onImageScanned(imagePath, mediaList, position)
                }
            }

            override fun onStart() {
                val fragment = fragmentRef.get()
                fragment?.onNoScanNeeded()
            }

            /**
             * Failing the emitter sends the error to the second stage's error consumer, which
             * resets and logs.
             */
            override fun onError() {
                fragmentRef.get()?.restoreTitleOnError()
                emitterRef.get()?.onError(Exception("scan failed"))
            }

            /**
             * Completing the emitter ends the second-stage Observable after the title is restored.
             */
            override fun onComplete() {
                fragmentRef.get()?.restoreTitle()
                emitterRef.get()?.onComplete()
            }

        }
    }

}
