/*
 * Lets the user pick a photo for a video clip and hands the upload result to MyyhMakeActivity. The
 * screen is a three-column grid of scanned images read from a database, topped by an optional
 * recent-features header and a title header. With storage permission, initZData fills the grid,
 * then loads albums on the IO dispatcher and feeds unscanned paths from the first folder to
 * MagicScanQueue. Each image the queue finds is inserted by creation time, and EventBus events add
 * features to the recent header. A tap on a grid tile, a recent photo or a system-album result all
 * go through handlePickedImage, which uses the clip set in initPresenter.
 */
package com.tellavo.zao.ui.photopicker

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
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.database.repository.MagicRecentFeatureRepository
import com.tellavo.zao.database.repository.MagicScanImageRepository
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.MagicRecentFeature
import com.tellavo.zao.models.db.MagicScanImage
import com.tellavo.zao.myyh.bean.MyyhLaunchParams
import com.tellavo.zao.myyh.faceselect.PicUploader
import com.tellavo.zao.myyh.faceselect.UploadException
import com.tellavo.zao.myyh.view.MyyhMakeActivity
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.photopicker.adapter.RecentFeaturesSection
import com.tellavo.zao.ui.photopicker.adapter.ScanImageItem
import com.tellavo.zao.ui.photopicker.adapter.TitleSection
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder
import com.tellavo.zao.ui.photopicker.facescan.MagicScanQueue
import com.tellavo.zao.ui.photopicker.loader.MediaStoreHelper
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.view.StatusBarUtil as SystemUiHelper
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import com.mm.util.StringUtils2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotoPickerActivity3 : BaseToolbarActivity() {

    /**
     * The clip is stored under "key_video_clip", the key initPresenter reads with !!, so an intent
     * without that extra makes initPresenter throw.
     */
    companion object Launcher {
        fun start(activity: Activity, videoClip: VideoClip, requestCode: Int) {
            val intent = Intent(activity, PhotoPickerActivity3::class.java)
            intent.putExtra("key_video_clip", videoClip)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Assigned in initPresenter and read by handlePickedImage when building the launch params;
     * reading it before initPresenter runs throws.
     */
    private lateinit var videoClip: VideoClip

    /**
     * Set from a check in initListeners and again by the permission callback; initPresenter loads
     * data only when it is true.
     */
    private var permissionGranted = false
    private val adapter = CementAdapter()
    private val titleSection by lazy {
        TitleSection()
    }
    private val magicScanImageRepository by lazy { MagicScanImageRepository() }
    private val recentFeatureRepository by lazy { MagicRecentFeatureRepository() }
    /**
     * Stays null until a non-empty recent list or the first recent-feature event creates it; after
     * clearRecentUse it can exist while not being a header, which onEvnetReceive checks.
     */
    private var recentItemModel: RecentFeaturesSection? = null
    /**
     * Null means the database has not been read yet; once loaded, later initZData runs reuse it,
     * and the album callback uses it as the list to exclude.
     */
    private var scanImages: List<MagicScanImage>? = null

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)
        // Paired with the unregister in onDestroy; events arrive in onEvnetReceive on the main
        // thread.
        EventBus.getDefault().register(this)
        StatusBarUtil.setStatusBarColor(
            this,
            resources.getColor(R.color.bg_black)
        )
        SystemUiHelper.setLightStatusBar(
            this,
            window,
            true
        )
    }

    private val recentPhotoListener = object :
        RecentFeaturesSection.RecentPhotoListener {
        override fun onPhotoPicked(image: Uri) {
            handlePickedImage(image)
        }
    }
    /**
     * Scan callbacks are not assumed to be on the main thread, so each title or adapter change is
     * posted through runOnUiThread.
     */
    private val scanListener = object : MagicScanQueue.MagicScanListener {
        override fun onStart() {
            MDLog.d("FeatureScan -- ", "onScanStart")
            runOnUiThread {
                title = "扫描中..."
            }
        }

        override fun onFinish() {
            MDLog.d("FeatureScan -- ", "onScanEnd")
            runOnUiThread {
                title = "选择照片"
            }
        }

        override fun onError() {
            MDLog.d("FeatureScan -- ", "onScanFailed")
            runOnUiThread {
                title = "选择照片"
            }
        }

        override fun onImageFound(image: MagicScanImage) {
            runOnUiThread {
                insertScanImage(image)
            }
        }
    }

    /**
     * Created lazily, so the queue is built and started by start3 only on first access, which the
     * album callback makes.
     */
    private val faceScanQueue by lazy {
        MagicScanQueue(scanListener).also { it.start3() }
    }

    override fun getLayoutId(): Int {
        return R.layout.photo_picker_activity3
    }

    override fun initListeners() {
        initToolbar()

        // Only records the current state; the permission layout and data loading are decided later
        // in initPresenter.
        permissionGranted = PermissionUtil.checkPermissions(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        with(findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)) {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@PhotoPickerActivity3.adapter
        }
    }

    override fun initData() {
        // Both entry buttons open the same picker; the tracked event differs only in its "type"
        // value, "normal" here and "default" below.
        findViewById<View>(R.id.chooseSysAlbum).setOnClickListener {
            EventTracker.trackEvent(
                "motu_system_album_click",
                mapOf("type" to "normal")
            )
            openSystemAlbum()
        }
        findViewById<View>(R.id.chooseSysAlbumPermissionTv).setOnClickListener {
            EventTracker.trackEvent(
                "motu_system_album_click",
                mapOf("type" to "default")
            )
            openSystemAlbum()
        }

        // Only the image view of a scan tile is bound, so a tap turns the tile's stored file path
        // into a file Uri and uploads it.
        adapter.addEventHook(object :
            OnClickEventHook<ScanImageItem.ScanImageViewHolder>(ScanImageItem.ScanImageViewHolder::class.java) {

            override fun onBindMany(holder: ScanImageItem.ScanImageViewHolder): List<View> {
                return listOf(holder.image)
            }

            override fun onClick(
                v: View,
                holder: ScanImageItem.ScanImageViewHolder,
                position: Int,
                model: CementModel<*>
            ) {
                // The hook receives a generic CementModel, so the type check is needed before
                // reading magicScanImage.
                if (model is ScanImageItem) {
                    val uri = Uri.fromFile(File(model.magicScanImage.imagePath))
                    handlePickedImage(uri)
                }
            }
        })

        adapter.addEventHook(object :
            OnClickEventHook<RecentFeaturesSection.RecentFeaturesHolder>(RecentFeaturesSection.RecentFeaturesHolder::class.java) {
            // Only the clear view is bound, so taps elsewhere on the recent header never reach
            // this onClick.
            override fun onBindMany(holder: RecentFeaturesSection.RecentFeaturesHolder): List<View> {
                return listOf(holder.clearView)
            }

            override fun onClick(
                v: View,
                holder: RecentFeaturesSection.RecentFeaturesHolder,
                position: Int,
                model: CementModel<*>
            ) {
                if (v == holder.clearView) {
                    clearRecentUse()
                }
            }
        })
        findViewById<View>(R.id.requestPermissionTv).setOnClickListener {
            PermissionUtil.getInstance()
                .requestPermission(
                    this,
                    PermissionUtil.Permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "相册权限",
                        "ZAO需要相册权限以选择照片制作魔图"
                    ),
                    object : PermissionUtil.SingleResultCallback {
                        // A grant re-runs initPresenter, which hides the permission layout and
                        // loads data; a denial leaves the layout visible.
                        override fun onResult(allGranted: Boolean, isAlwaysDenied: Boolean) {
                            permissionGranted = allGranted
                            if (allGranted) initPresenter()
                        }
                    })
        }

    }

    override fun initPresenter() {
        super.initPresenter()
        title = "选择照片"
        videoClip = intent.getParcelableExtra("key_video_clip")!!
        if (permissionGranted) {
            findViewById<View>(R.id.permissionLayout).visibility = View.GONE
            initZData()
        } else {
            findViewById<View>(R.id.permissionLayout).visibility = View.VISIBLE
        }
    }

    private fun initZData() {
        // lifecycleScope runs this block on the main thread, and the helpers switch to IO only for
        // database work, so all adapter changes here stay on the main thread.
        lifecycleScope.launch {
            // Drops records whose file is missing or empty, then keeps at most the first ten in
            // repository order.
            val recentFeatures =
                getRecentUseFeatures().filter {
                    File(it.content).exists() && File(
                        it.content
                    ).length() > 0
                }.take(
                    10
                )
            if (recentFeatures.isNotEmpty()) {
                recentItemModel = RecentFeaturesSection(recentFeatures as MutableList<MagicRecentFeature>, recentPhotoListener)
                adapter.addHeader(recentItemModel!!)
            }
            // The recent header, when present, is added first so it sits above the title header.
            adapter.addHeader(titleSection)
            if (scanImages == null) {
                scanImages = getAllScanFeature()
            }
            addScanImageModels(scanImages!!)
            // With no stored scans the title shows scanning at once; the scan listener sets it
            // back on finish or error.
            if (scanImages!!.isEmpty()) {
                title = "扫描中..."
            }
            withContext(Dispatchers.IO) {
                MediaStoreHelper.loadAlbumsStepped(
                    this@PhotoPickerActivity3,
                    this@PhotoPickerActivity3,
                    object : MediaStoreHelper.AlbumLoadCallback {
                        override fun onComplete() {
                            faceScanQueue.requestStop()
                        }

                        // The loader callbacks run inside the IO context, so the title change is
                        // posted to the UI thread.
                        override fun onError(throwable: Throwable) {
                            runOnUiThread {
                                title = "选择照片"
                            }
                        }

                        override fun onAlbumsLoaded(directories: List<PhotoFolder>) {
                            // only the first folder is scanned, minus images already in the database
                            directories[0].photos.map {
                                it.path
                            }.let {
                                // scanImages is already set by this point, because the block above
                                // assigns it before the album load starts.
                                faceScanQueue.enqueue(excludeScanned(it, scanImages!!))
                            }
                        }

                    },
                    100
                )
            }
        }
    }

    /**
     * Keeps only records whose image file still exists and is non-empty, so deleted photos are
     * never shown as tiles.
     */
    private suspend fun getAllScanFeature(): List<MagicScanImage> {
        return withContext(Dispatchers.IO) {
            magicScanImageRepository.findAll().filter {
                File(
                    it.imagePath
                ).exists() && File(
                    it.imagePath
                ).length() > 0

            }
        }
    }

    /**
     * Empty paths give a new empty list, and no scans return the paths unchanged; otherwise
     * matching paths are removed in their original order. Example: paths [a, b, c] with scans [b]
     * give [a, c].
     */
    private fun excludeScanned(
        imagePaths: List<String>,
        scans: List<MagicScanImage>
    ): List<String> {
        return if (CollectionUtils.isEmpty(imagePaths)) {
            ArrayList()
        } else if (CollectionUtils.isEmpty(scans)) {
            imagePaths
        } else {
            val scansList = ArrayList<String>()
            for (scan in scans) {
                // Scans with an empty path are skipped so they cannot match anything.
                if (!StringUtils2.isEmpty(scan.imagePath)) scansList.add(scan.imagePath)
            }
            imagePaths.filter {
                !scansList.contains(it)
            }
        }
    }

    private fun openSystemAlbum() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Request code 11 is the one onActivityResult checks.
        startActivityForResult(intent, 11)
    }

    /**
     * The header is removed only if it is currently shown, but the repository is cleared whenever
     * the model exists. Nothing happens while recentItemModel is null.
     */
    private fun clearRecentUse() {
        lifecycleScope.launch {
            recentItemModel?.let {
                if (adapter.headers.contains(it)) {
                    it.reset()
                    adapter.removeHeader(it)
                }
                withContext(Dispatchers.IO) {
                    recentFeatureRepository.clearRecent()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            11 -> {
                // A cancelled pick or a result without data is ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    if(uri != null){
                        handlePickedImage(
                            uri,
                            true
                        )
                    }

                }
            }
        }
    }

    /**
     * Scans the adapter models for the first scan tile created before the new image and inserts in
     * front of it, or appends if none is older. Example: tile times 30, 20, 10 and a new image at
     * 25 go before the tile at 20.
     */
    private fun insertScanImage(image: MagicScanImage) {
        val models = adapter.models
        var position = -1
        for ((index, epoxyModel) in models.withIndex()) {
            if (epoxyModel is ScanImageItem) {
                val time = epoxyModel.magicScanImage.imageCreateTime
                if (time < image.imageCreateTime) {
                    position = index
                    break
                }
            }
        }
        if (position < 0) {
            adapter.addModel(ScanImageItem(image))
        } else {
            adapter.addModel(position, ScanImageItem(image))
        }
    }


    /**
     * A null list adds nothing; the images are appended in the order given.
     */
    private fun addScanImageModels(list: List<MagicScanImage>?) {
        list?.let { imagesList ->
            val models = imagesList.map { image ->
                ScanImageItem(image)
            }
            adapter.addModels(models)
        }
    }

    /**
     * The upload suspends inside the coroutine. A null result starts nothing, an UploadException
     * shows its message, and any other exception goes to the shared error handler. reset runs
     * after every path that is not cancelled.
     */
    private fun handlePickedImage(uri: Uri, fromLocal: Boolean = false) {
        lifecycleScope.launch {
            hideLoading()
            try {
                PicUploader.uploadPic(uri)?.let {
                    val launchParams = MyyhLaunchParams(
                        videoClip, it.guid, it.url, uri, it.previewW, it.previewH, it.face
                    )
                    MyyhMakeActivity.start(this@PhotoPickerActivity3, launchParams)
                }
            } catch (throwable: Exception) {
                if (throwable is UploadException) Toaster.show(throwable.message)
                else BaseSubscriber.ErrorHandler.handleError(throwable)
            }
            reset()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnetReceive(holder: RecentFeatureHolder?) {
        if (holder != null) {
            val feature: MagicRecentFeature? = holder.feature
            if (feature != null) {
                val model = recentItemModel
                if (model != null) {
                    // the recent section has to sit above the title section
                    if (!adapter.headers.contains(model)) {
                        // Removing and re-adding the title header keeps it after the re-added
                        // recent section.
                        adapter.removeHeader(titleSection)
                        adapter.addHeader(model)
                        adapter.addHeader(titleSection)
                    }
                    // The feature is added whether or not the section had to be re-added.
                    model.addRecentFeature(feature)
                } else {
                    // The first event with no section yet creates one holding only this feature.
                    recentItemModel = RecentFeaturesSection(arrayListOf(feature),recentPhotoListener)
                    adapter.removeHeader(titleSection)
                    adapter.addHeader(recentItemModel!!)
                    adapter.addHeader(titleSection)
                }
            }
        }
    }

    private suspend fun getRecentUseFeatures(): List<MagicRecentFeature> {
        return withContext(Dispatchers.IO) {
            recentFeatureRepository.findRecent()
        }
    }

    override fun onDestroy() {
        // The album task and the scan queue are stopped before unregistering and calling super, so
        // no more loader or scan callbacks start for this activity.
        MediaStoreHelper.cancelAlbumTask()
        faceScanQueue.stop()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
