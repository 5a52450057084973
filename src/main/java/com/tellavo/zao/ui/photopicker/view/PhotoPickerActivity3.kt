/*
 * Lets the user pick a photo from three sources: a strip of recently used images, the system
 * gallery, and a grid of images the face scanner has found. Every source ends in setResult, which
 * uploads the image and opens the make screen. initView reads the storage permission, and
 * initZData fills the adapter only when it is granted. The order is recent header, picker header,
 * stored scan images, then a gallery load on the IO dispatcher that hands unscanned paths to the
 * lazily created FaceScanner. Scanner callbacks post back to the main thread to insert images and
 * switch the title, and EventBus registration in initWindow is undone in onDestroy.
 */
package com.tellavo.zao.ui.photopicker.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.common.Analytics
import com.tellavo.zao.data.db.helper.MagicRecentFeatureHelper
import com.tellavo.zao.data.db.helper.MagicScanImageDaoHelper
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.MagicRecentFeature
import com.tellavo.zao.models.db.MagicScanImage
import com.tellavo.zao.mvp.ErrorReporter
import com.tellavo.zao.myyh.bean.MyyhLaunchParams
import com.tellavo.zao.myyh.presenter.MagicPicUploader
import com.tellavo.zao.myyh.presenter.MyyhException
import com.tellavo.zao.myyh.view.MyyhMakeActivity
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.photopicker.itemmodel.PickerModel
import com.tellavo.zao.ui.photopicker.itemmodel.RecentItemModel
import com.tellavo.zao.ui.photopicker.itemmodel.ScanImageModel
import com.tellavo.zao.ui.photopicker.loader.PhotoLoader
import com.tellavo.zao.ui.photopicker.entity.Directory
import com.tellavo.zao.ui.photopicker.facescan.FaceScanner
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.toast.ToastUtil
import com.tellavo.zao.video.view.VideoViewHelper
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import com.mm.util.StringUtils
import java.io.File
import kotlinx.android.synthetic.main.photo_picker_activity3.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择照片：最近使用、系统相册入口以及扫描出的照片
 */
class PhotoPickerActivity3 : BaseActivity() {

    private val pickerModelHolder = lazy { PickerModel() }
    private val magicScanImageDaoHelper = lazy { MagicScanImageDaoHelper() }
    private val recentFeatureHelperHolder = lazy { MagicRecentFeatureHelper() }
    /**
     * The scanner is created and started on the first read of .value, which happens in onEmpty,
     * onLoaded or onDestroy. The lambda reads facescanCallback only at that point, after
     * construction has finished, so the callback declared further down is already set.
     */
    private val faceScannerHolder = lazy {
        FaceScanner(facescanCallback).apply { startScan() }
    }

    /**
     * Loaded from the database at most once per instance; a later run of initZData reuses it
     * instead of querying again.
     */
    private lateinit var scanImages: List<MagicScanImage>
    /**
     * Set once in initView and updated by the permission callback; initZData reads it to choose
     * between loading and showing the permission layout.
     */
    private var permissionGranted = false

    private val adapter = SimpleCementAdapter()
    private lateinit var videoClip: VideoClip
    /**
     * Created either in initZData when stored recent features survive the filter, or on the first
     * RecentFeatureEvent. Every use first checks isInitialized.
     */
    private lateinit var photoPickerRecentItemModel: RecentItemModel

    companion object Launcher {
        fun start(activity: Activity, videoClip: VideoClip, requestCode: Int) {
            Intent(activity, PhotoPickerActivity3::class.java).run {
                // The extra key must match the one initZData reads back.
                putExtra("key_video_clip", videoClip)
                activity.startActivityForResult(this, requestCode)
            }
        }
    }

    override fun initWindow(savedInstanceState: Bundle?) {
        super.initWindow(savedInstanceState)

        // Needed so onEvnetReceive gets RecentFeatureEvent posts.
        EventBus.getDefault().register(this)

        //状态栏用黑色背景
        StatusBarUtil.setColor(this, resources.getColor(R.color.bg_black))
        VideoViewHelper.applyWindow(this, window, true)
    }

    override fun initView() {
        initBase()

        permissionGranted = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Three vertical columns of staggered items.
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter

    }

    override fun initListener() {
        chooseSysAlbum.setOnClickListener {
            Analytics.track("motu_system_album_click", mapOf("type" to "normal"))
            launchSystemAlbum()
        }

        chooseSysAlbumPermissionTv.setOnClickListener {
            Analytics.track("motu_system_album_click", mapOf("type" to "default"))
            launchSystemAlbum()
        }
        // Only the holder's imageView is bound, so a tap on a scanned image turns its file path
        // into a file Uri and uploads it.
        adapter.addEventHook(object : OnClickEventHook<ScanImageModel.ViewHolder>(ScanImageModel.ViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: ScanImageModel.ViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                if (rawModel is ScanImageModel) {
                    //使用
                    val uri = Uri.fromFile(File(rawModel.scanImage.imagePath))
                    setResult(uri, false)
                }
            }

            override fun onBindMany(viewHolder: ScanImageModel.ViewHolder): List<View>? {
                return listOf(viewHolder.imageView)
            }
        })
        // Only actionView is bound, so the view check passes for these clicks; a tap removes the
        // recent header and deletes the stored records.
        adapter.addEventHook(object : OnClickEventHook<RecentItemModel.ViewHolder>(RecentItemModel.ViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: RecentItemModel.ViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                if (view == viewHolder.actionView) {
                    //清空最近使用
                    clearRecentUse()
                }
            }

            override fun onBindMany(viewHolder: RecentItemModel.ViewHolder): List<View>? {
                return listOf(viewHolder.actionView)
            }
        })

        //请求权限
        this.requestPermissionTv.setOnClickListener {
            // On a grant, initZData runs again and now takes the loading branch; a denial or
            // cancel only records the flag.
            PermissionUtil.requester().request(
                    this,
                    PermissionUtil.Permission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            "相册权限",
                            "ZAO需要相册权限以选择照片制作魔图"
                    ),
                    object : PermissionUtil.PermissionCallback {
                        override fun onResult(allGranted: Boolean, isCancel: Boolean) {
                            permissionGranted = allGranted
                            if (allGranted) {
                                initZData() //重新初始化
                            }
                        }
                    }
            )
        }
    }

    override fun initZData() {
        super.initZData()
        title = "选择照片"

        // Read again on every run of initZData.
        videoClip = intent.getParcelableExtra("key_video_clip")

        if (permissionGranted) {
            permissionLayout.visibility = View.GONE

            // A lifecycleScope coroutine, so it is cancelled when the activity is destroyed.
            lifecycleScope.launch {

                //1:load recent use
                val featurePaths = getRecentUseFeatures().filter { File(it.content).exists() && File(it.content).length() > 0 }.take(10)
                if (featurePaths.isNotEmpty()) {
                    photoPickerRecentItemModel = RecentItemModel(featurePaths as MutableList<MagicRecentFeature>, recentItemListener)
                    adapter.addHeader(photoPickerRecentItemModel)
                }

                //2:load picker
                adapter.addHeader(pickerModelHolder.value)


                //3:load scan images
                if (!this@PhotoPickerActivity3::scanImages.isInitialized) {
                    //若未初始化，则
                    //查询所有
                    scanImages = getAllScanFeature()
                }
                // Replaces the data list with one ScanImageModel per stored image, in query order.
                addScanImages(scanImages)
                // An empty list means nothing has been scanned yet, so the title shows the
                // scanning state until a scanner callback resets it.
                if (scanImages.isEmpty()) {
                    title = "扫描中..."
                }

                //4. load picture
                withContext(Dispatchers.IO) {
                    val scanMax = 100
                    // The loader reports through three branches: an empty gallery restarts the
                    // scanner, a loaded result feeds it new paths, and an error only resets the
                    // title.
                    PhotoLoader.load(this@PhotoPickerActivity3, this@PhotoPickerActivity3, object : PhotoLoader.Callback {
                        override fun onEmpty() {
                            faceScannerHolder.value.restart()
                        }

                        override fun onLoaded(directories: List<Directory>?) {
                            // Only the first directory's photos are used. A null or empty list
                            // starts no scan, and the title keeps whatever was set before.
                            if (!directories.isNullOrEmpty()) { //取第0个文件夹
                                val photos = directories[0].photos

                                //所有的照片路径
                                val allImagePaths = photos.map { it.path }

                                //排除已经扫描过的
                                val needScanImages: List<String> = excludeScannedPaths(allImagePaths, scanImages)

                                // Only paths missing from scanImages are passed on; each hit comes
                                // back through facescanCallback.onScanImage.
                                faceScannerHolder.value.scanPaths(needScanImages)
                            }
                        }

                        override fun onError(e: Throwable) {
                            MDLog.d("FeatureScan -- ", "onLoadError: ${e.message}")
                            // The callback may run off the main thread, so the title change is
                            // posted to it.
                            runOnUiThread {
                                title = "选择照片"
                            }
                        }
                    }, scanMax)
                }

            }
        } else {
            permissionLayout.visibility = View.VISIBLE
        }
    }

    private suspend fun getAllScanFeature() = withContext(Dispatchers.IO) {
        // Drops records whose image file no longer exists or is zero-length, the same rule used
        // for recent features.
        magicScanImageDaoHelper.value.queryAll().filter { File(it.imagePath).exists() && File(it.imagePath).length() > 0 }
    }

    /**
     * Returns an empty list for empty input and the input itself when nothing has been scanned.
     * Otherwise it collects the non-empty scanned paths and keeps each input path not among them,
     * in input order, with duplicates kept. For example, paths [a, b, c] with scanned [b] give [a,
     * c]. Each contains call is a linear search.
     */
    private fun excludeScannedPaths(paths: List<String>, scanImages: List<MagicScanImage>): List<String> {
        if (CollectionUtils.isEmpty(paths)) {
            return ArrayList()
        }
        if (CollectionUtils.isEmpty(scanImages)) {
            return paths
        }

        val scanPaths = ArrayList<String>()
        for (image in scanImages) {
            if (StringUtils.isEmpty(image.imagePath)) {
                continue
            }

            scanPaths.add(image.imagePath)
        }

        val excludeScanResultPaths = ArrayList<String>()
        for (imagePath in paths) {
            if (!scanPaths.contains(imagePath)) {
                excludeScanResultPaths.add(imagePath)
            }
        }

        return excludeScanResultPaths
    }

    /**
     * 显示系统相册
     */
    private fun launchSystemAlbum() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(intent, 11)
    }

    private fun clearRecentUse() {
        // A recent header that was never created means nothing is deleted from storage. The
        // headers check avoids removing a header that is not shown, but the stored records are
        // deleted either way.
        lifecycleScope.launch {
            if (this@PhotoPickerActivity3::photoPickerRecentItemModel.isInitialized) {
                if (adapter.headers.contains(photoPickerRecentItemModel)) {
                    photoPickerRecentItemModel.clear()
                    adapter.removeHeader(photoPickerRecentItemModel)
                }
                deleteAllRecentUseFeature()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a data Uri is forwarded, with fromSystemAlbum set to
        // true.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                setResult(uri, true)
            }
        }
    }

    private fun insertScanImage(magicScanImage: MagicScanImage) {
        //最新的时间再头部
        val position = adapter.dataList.indexOfFirst {
            it is ScanImageModel && it.scanImage.imageCreateTime < magicScanImage.imageCreateTime
        }
        if (position < 0) {
            //末尾追加
            adapter.addModel(ScanImageModel(magicScanImage))
        } else {
            adapter.addModel(position, ScanImageModel(magicScanImage))
        }
    }

    private fun addScanImages(scanImages: List<MagicScanImage>?) {
        if (scanImages != null) {
            // A null list leaves the adapter untouched.
            adapter.updateDataList(scanImages.map { ScanImageModel(it) })
        }
    }

    /**
     * 上传原始图片、获取结果后进入制作页
     * @param fromSystemAlbum 是否来自系统相册选择
     */
    private fun setResult(uri: Uri, fromSystemAlbum: Boolean){
        lifecycleScope.launch {
            // hideLoading runs after the try/catch, so it follows both a finished upload and a
            // caught exception.
            showLoading()
            try {
                val result = MagicPicUploader.uploadAndExtract(uri)
                // A null result launches nothing, and the loading indicator is simply hidden.
                if (null != result) {
                    val params = MyyhLaunchParams(
                            videoClip,
                            result.guid,
                            result.url,
                            uri,
                            result.previewW,
                            result.previewH,
                            result.face
                    )
                    MyyhMakeActivity.start(this@PhotoPickerActivity3, params)
                }
            } catch (e: Exception) {
                // A MyyhException shows its message to the user; any other exception is passed to
                // ErrorReporter instead.
                if (e is MyyhException) {
                    ToastUtil.show(e.message)
                } else {
                    ErrorReporter.report(e)
                }
            }
            hideLoading()
        }
    }

    /**
     * Runs on the main thread, and a null event or feature is ignored. If the recent header is not
     * shown, the picker header is removed and added back after it, so recent stays first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnetReceive(event: RecentFeatureEvent?) {
        val feature = event?.feature
        if (feature != null) {
            if(this@PhotoPickerActivity3::photoPickerRecentItemModel.isInitialized){
                val models = adapter.headers
                if(!models.contains(photoPickerRecentItemModel)){
                    adapter.removeHeader(pickerModelHolder.value)
                    adapter.addHeader(photoPickerRecentItemModel)
                    adapter.addHeader(pickerModelHolder.value)
                }
                photoPickerRecentItemModel.addFeature(feature)
            }else{
                // The first feature seen creates the model with a one-item mutable list, following
                // the same header reordering.
                val list = ArrayList<MagicRecentFeature>().apply { add(feature)  }
                photoPickerRecentItemModel = RecentItemModel(list,  recentItemListener)
                adapter.removeHeader(pickerModelHolder.value)
                adapter.addHeader(photoPickerRecentItemModel)
                adapter.addHeader(pickerModelHolder.value)

            }
        }
    }

    private val recentItemListener = object : RecentItemModel.Listener {
        override fun onPhotoPicked(uri: Uri) {
            // Recent picks upload like scanned images, with fromSystemAlbum set to false.
            setResult(uri, false)
        }
    }

    /**
     * The database read runs on the IO dispatcher; callers suspend until it returns.
     */
    private suspend fun getRecentUseFeatures() = withContext(Dispatchers.IO) {
        recentFeatureHelperHolder.value.getAllFeatures()
    }

    private suspend fun deleteAllRecentUseFeature() = withContext(Dispatchers.IO) {
        recentFeatureHelperHolder.value.deleteAll()
    }

    /**
     * 扫描回调
     */
    private val facescanCallback = object : FaceScanner.Callback {

        // Scanner callbacks may arrive on worker threads, so each title or adapter change goes
        // through runOnUiThread.
        override fun onScanStart() {
            MDLog.d("FeatureScan -- ", "onScanStart")
            runOnUiThread {
                title = "扫描中..."
            }
        }

        override fun onScanEnd() {
            MDLog.d("FeatureScan -- ", "onScanEnd")
            runOnUiThread {
                title = "选择照片"
            }
        }

        override fun onScanFailed() {
            MDLog.d("FeatureScan -- ", "onScanFailed")
            runOnUiThread {
                title = "选择照片"
            }
        }

        override fun onScanImage(magicScanImage: MagicScanImage) {
            runOnUiThread {
                // Each found image is inserted on its own, keeping the grid in time order as
                // results arrive.
                insertScanImage(magicScanImage)
            }
        }
    }

    override fun onDestroy() {
        // Releases the loader, stops the scanner and unregisters from EventBus before the base
        // class tears down.
        PhotoLoader.release()
        faceScannerHolder.value.stopScan()
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        // The synthetic view references such as recyclerView and permissionLayout come from this
        // layout.
        return R.layout.photo_picker_activity3
    }

}
