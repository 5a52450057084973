/*
 * Runs a media picker screen: once storage permission is confirmed, it adds a picker fragment
 * configured from the "picker config" extra. It keeps the toolbar title and complete button in
 * step with the selection, and returns the chosen items as "selected_list". In single-pick crop
 * mode a tapped image goes to the cropper, and the selection is returned when the crop comes back;
 * other taps open a preview whose result adds the item to the fragment. On completion, selected
 * videos are compressed off the main thread behind a progress dialog before the result is set. The
 * fragment and dialog are found again by their tags "picker" and "progress".
 */
package com.tellavo.zao.ui.photopicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.permission.PermissionRequestFragment
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.photopicker.PhotoPickerCreator.PickerArgField
import com.tellavo.zao.ui.photopicker.adapter.PhotoGridAdapter
import com.tellavo.zao.ui.photopicker.entity.Photo
import com.tellavo.zao.ui.photopicker.fragment.PhotoPickerFragmentV2
import com.tellavo.zao.ui.photopicker.preview.PreviewActivity
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.util.upload.UriPathResolver
import com.tellavo.zao.util.upload.VideoDurationFilter
import com.tellavo.zao.util.upload.compress.VideoCompressor
import com.tellavo.zao.util.upload.view.CompressProgressDialog
import com.tellavo.zao.video.view.StatusBarUtil
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File

/**
 * Acts as the grid adapter's selection and tap listener and as the progress dialog's cancel
 * listener, so picker callbacks and compression cancellation both arrive here.
 */
class ClipPickerActivity : BaseToolbarActivity(), PhotoGridAdapter.SelectionChangeListener, PhotoGridAdapter.PhotoSelectListener, CompressProgressDialog.CancelListener {

    private var fromCreator: Boolean = false
    private var pickerTitle: String? = null

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)

        StatusBarUtil.setLightStatusBar(this, window, true)

        // Stored from the extra that both launch helpers set to true.
        fromCreator = intent.getBooleanExtra("from creator", false)
        // Shows the permission request fragment; initListeners then decides, by checking the
        // storage permission, whether the picker opens or the screen closes.
        PermissionRequestFragment.show(this, false)
    }

    /**
     * Reads the picker config once and fills pickCount, cropEnabled, cropOptions and
     * selectionFilter. The title, tap handling and selection callbacks all read these values. With
     * no config, the defaults give a 3 to 5 item picker with cropping off.
     */
    private fun addPickerFragment() {
        val field = intent.getParcelableExtra<PickerArgField>("picker config")
        val minCount: Int = field?.minCount ?: 3
        pickCount = field?.maxCount ?: 5
        cropEnabled = field?.isShowCamera ?: false // 剪裁用
        cropOptions = field?.cropOptions
        val ratioWidth = field?.cropAspectX ?: 5
        val ratioHeight = field?.cropAspectY ?: 60
        val ratioFormat = field?.cropFormat
        val privacyText = field?.privacyText
        val fromType = field?.fromType
        // The same ratio values go both to the filter used when opening a preview and to the
        // fragment, so both judge items the same way.
        selectionFilter = VideoDurationFilter(ratioWidth, ratioHeight, ratioFormat)

        // The fragment only runs in crop mode when exactly one item may be picked; for example,
        // maxCount 3 with crop enabled still gives a normal multi-select grid.
        val fragment = PhotoPickerFragmentV2.newInstance(minCount, pickCount, pickCount == 1 && cropEnabled, ratioWidth, ratioHeight, ratioFormat, privacyText, fromType)
        // The "picker" tag added here is how every other method finds this fragment again.
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_picker_container, fragment, "picker")
                .commit()
    }

    override fun initListeners() {
        initToolbar()

        tvComplete = findViewById(R.id.tv_complete)
        tvTips = findViewById(R.id.tv_tips)

        // Without the storage permission the screen closes at once with a toast, so the picker
        // fragment is never added and later lookups by tag return null.
        if (PermissionUtil.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addPickerFragment()
        } else {
            finish()
            Toaster.show("请允许存储卡权限");
        }
    }


    /**
     * Defaults to 1 until addPickerFragment replaces it with the configured maximum, which
     * defaults to 5.
     */
    private var pickCount: Int = 1

    private var cropEnabled: Boolean = false
    // 裁剪需要的
    private var cropOptions: PhotoPickerCreator.ImageCropOptions? = null

    override fun initPresenter() {
        super.initPresenter()

        // 这里是标题呐
        val field = intent.getParcelableExtra<PhotoPickerCreator.PickerArgField>("picker config")
        pickerTitle = field?.title
        // An empty or missing config title falls back to the fixed default text.
        if (TextUtils.isEmpty(pickerTitle)) {
            pickerTitle = "选择图片"
        }

        // The count suffix reads pickCount as addPickerFragment set it; while it still holds its
        // default of 1, only the bare title is shown. With 5 allowed, the suffix is formatted from
        // 0 and 5.
        if (pickCount > 1) {
            title = pickerTitle + getString(R.string.clip_picked_count, 0, pickCount)
        } else {
            title = pickerTitle
        }

        val subTitle = field?.subTitle
        // The tips line is hidden entirely when the config has no subtitle, rather than left
        // showing empty text.
        if (TextUtils.isEmpty(subTitle)) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.text = subTitle
            tvTips.visibility = View.VISIBLE
        }
    }

    private lateinit var tvComplete: TextView
    private lateinit var tvTips: TextView

    /**
     * Stays null until addPickerFragment runs; a null filter makes the preview duration check
     * pass.
     */
    private var selectionFilter: VideoDurationFilter? = null

    override fun initData() {
        // The button does nothing if the picker fragment is absent. If the fragment returns no
        // selection list, a toast is shown instead of compressing.
        tvComplete.setOnClickListener {

            val fragment = supportFragmentManager.findFragmentByTag("picker") as PhotoPickerFragmentV2?

            fragment?.let { f ->
                f.getSelectedPhotos()?.let {
                    compressSelected(it)
                } ?: Toaster.showResource(R.string.checked_empty)
            }
        }
    }

    /**
     * Returns the selection at once when it holds no video; otherwise it compresses every video
     * and sets the result when all of them have finished. photoMap is keyed by path, so a path
     * that appears twice keeps only its last Photo. The map holds the same objects as photos, so
     * path changes made through it show up in the returned list.
     */
    private fun compressSelected(photos: List<Photo>) {
        val photoMap = HashMap<String, Photo>()
        val videoPaths = ArrayList<String>()
        for (p in photos) {
            if (Photo.isVideo(p.title)) {
                videoPaths.add(p.path)
            }
            photoMap[p.path] = p
        }

        if (videoPaths.isEmpty()) {
            val data = Intent()
            data.putParcelableArrayListExtra("selected_list", ArrayList(photos))
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }

        val field = intent.getParcelableExtra<PickerArgField>("picker config")
        val outputWidth = field?.outputWidth ?: 1080
        val outputHeight = field?.outputHeight ?: 720
        // These config values, or the fixed fallbacks, are passed unchanged to
        // VideoCompressor.compress.
        val marginLeft = field?.marginLeft ?: 5242880
        val marginTop = field?.marginTop ?: 3145728

        // Reuses a progress dialog already registered under "progress", for example after a
        // repeated tap, and only shows it when it is not added yet. Its progress is then reset to
        // 0.
        var progress = supportFragmentManager.findFragmentByTag("progress") as CompressProgressDialog?
        if (progress == null) {
            progress = CompressProgressDialog()
        }
        if (!progress.isAdded) {
            progress.show(supportFragmentManager, "progress")
        }
        progress.setProgress(0)

        val subscriber = object : io.reactivex.subscribers.DisposableSubscriber<VideoCompressor.CompressResult?>() {

            override fun onNext(result: VideoCompressor.CompressResult?) {
                if (result == null) {
                    return
                }

                // A result is final only when every video has either an error or an output path.
                // For example, with 3 videos, 2 outputs plus 1 error counts as done, while 1
                // output and no errors is still an update.
                if (result.errors.size + result.outputPaths.size == videoPaths.size) {
                    // If any video failed, no result is set and the screen stays open; the failed
                    // items are handed back to the fragment by path through addPhotos.
                    if (result.errors.isNotEmpty()) {
                        Toaster.showResource(R.string.video_compress_failed)
                        val fragment = supportFragmentManager.findFragmentByTag("picker") as PhotoPickerFragmentV2?
                        fragment?.let {
                            val failedPhotos = ArrayList<Photo>()
                            for ((key) in result.errors) {
                                val photo = photoMap[key]
                                if (photo != null) {
                                    failedPhotos.add(photo)
                                }
                            }
                            it.addPhotos(failedPhotos)
                        }
                    } else if (isAlive) {
                        // Use a compressed output only when it is smaller than the original file
                        val outputPaths = result.outputPaths
                        for ((key, value) in outputPaths) {
                            if (TextUtils.isEmpty(value)) {
                                continue
                            }

                            val outputFile = File(value)
                            if (!outputFile.exists()) {
                                continue
                            }
                            val photo = photoMap[key]
                            if (photo == null || TextUtils.isEmpty(photo.path)) {
                                continue
                            }
                            val inputFile = File(photo.path)
                            if (!inputFile.exists()) {
                                continue
                            }
                            // For example, a 40 MB original with a 25 MB output switches the item
                            // to the output path with the video/mp4 title. An output of equal or
                            // larger size leaves the original untouched.
                            if (outputFile.length() < inputFile.length()) {
                                photo.path = value
                                photo.title = "video/mp4"
                            }
                        }

                        val data = Intent()
                        data.putParcelableArrayListExtra("selected_list", ArrayList(photos))
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                } else {
                    // Updates show on the dialog only while it is added and visible. A fraction of
                    // 0.42 becomes 42.
                    val fragment = supportFragmentManager.findFragmentByTag("progress")
                    if (fragment != null && fragment.isAdded && fragment is CompressProgressDialog) {
                        if (fragment.isVisible) {
                            fragment.setProgress((result.progress * 100).toInt())
                        }
                    }
                }
            }

            // Completion and error both dismiss the dialog only while it is visible; on error the
            // throwable's message is also shown, reported and logged.
            override fun onComplete() {
                val fragment = supportFragmentManager.findFragmentByTag("progress")
                if (fragment != null && fragment.isAdded && fragment is CompressProgressDialog) {
                    if (fragment.isVisible) {
                        fragment.dismiss()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                val fragment = supportFragmentManager.findFragmentByTag("progress")
                if (fragment != null && fragment.isAdded && fragment is CompressProgressDialog) {
                    if (fragment.isVisible) {
                        fragment.dismiss()
                    }
                }
                if (t != null) {
                    Toaster.show(t.message)
                    CommonUtil.reportError(t)
                    MDLog.printErrStackTrace("videoCompress", t)
                }
            }
        }

        // Registered before subscribing, so clearDisposables disposes this subscriber and also
        // cancels every running compression.
        addDisposable(subscriber)

        VideoCompressor
                .compress(videoPaths, outputWidth, 0, outputHeight, marginLeft, marginTop, 30, 131072)
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * In multi-pick mode the title count follows the selection size, and the button shows only
     * when something is picked. In single-pick crop mode the button stays hidden, because a crop
     * result finishes the screen.
     */
    override fun onSelectionChanged(photoList: List<Photo>) {
        if (pickCount > 1) {
            title = pickerTitle + getString(R.string.clip_picked_count, photoList.size, pickCount)
            tvComplete.visibility = if (photoList.isEmpty()) View.GONE else View.VISIBLE
        } else {
            tvComplete.visibility = if (cropEnabled) View.GONE else if (photoList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * In crop mode, a single-pick image whose file exists opens the cropper. Every other tap opens
     * a preview, where adding is allowed only while fewer than pickCount items are selected and
     * the filter check returns null.
     */
    override fun onPhotoSelected(photo: Photo?, position: Int) {
        photo?.let { p ->
            val fragment = supportFragmentManager.findFragmentByTag("picker") as PhotoPickerFragmentV2?
            val selectCount = fragment?.getSelectedPhotos()?.size ?: 0
            if (cropEnabled && pickCount == 1 && Photo.isImage(p.title)) {
                val inputFile = File(p.path)
                if (inputFile.exists()) {
                    // The authority string must match a FileProvider declared by the app, or
                    // getUriForFile throws.
                    val inputUri = FileProvider.getUriForFile(this, "com.tellavo.zao.fileprovider", inputFile)
                    // Missing crop options give -1, which fails the positive check below and
                    // leaves the crop window free instead of fixed to an aspect ratio.
                    val width = cropOptions?.cropWidth ?: -1
                    val height = cropOptions?.cropHeight ?: -1

                    val builder = CropImage.activity(inputUri)
                            .setInitialCropWindowPaddingRatio(0f)

                    if (width > 0 && height > 0) {
                        builder.setFixAspectRatio(true).setAspectRatio(width, height)
                    }

                    builder.start(this)

                } else {
                    val checkDurations = selectionFilter?.check(p) == null
                    // The same 153 value is matched in onActivityResult to pick up the preview's
                    // returned item.
                    PreviewActivity.startPreview(this, p, position, (selectCount < pickCount && checkDurations), 153)
                }
            } else {
                val checkDurations = selectionFilter?.check(p) == null
                PreviewActivity.startPreview(this, p, position, (selectCount < pickCount && checkDurations), 153)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results from the cropper and the preview are ignored, so the
        // selection stays as it was.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result gives both the cropped file and the original image; the original
            // path is used to find the matching selected photo.
            val cropPath = UriPathResolver.resolvePath(this, CropImage.getActivityResult(data).uri)
            val originPath = UriPathResolver.resolvePath(this, CropImage.getActivityResult(data).originalUri)
            if (TextUtils.isEmpty(cropPath)) {
                MDLog.e("WebActivity", "cannot get path from crop result")
                CommonUtil.reportError(Exception("cannot get path from crop result"))
                return
            }

            supportFragmentManager.findFragmentByTag("picker")?.let {
                val fragment = it as PhotoPickerFragmentV2
                fragment.getSelectedPhotos()?.forEach {
                    // The cropped path is stored on the matching photo's bucketName while its path
                    // stays the original, and the whole current selection is returned.
                    if (TextUtils.equals(originPath, it.path)) {
                        it.bucketName = cropPath
                        val result = Intent()
                        result.putParcelableArrayListExtra("selected_list", ArrayList(fragment.getSelectedPhotos()))
                        setResult(Activity.RESULT_OK, result)
                        finish()
                    }
                }
            }

        } else if (requestCode == 153 && data != null) {
            // Preview returns the item its check added to the selection.
            val previewItem = data.getParcelableExtra<Photo?>("preview item")
            previewItem?.let {
                val fragment = supportFragmentManager.findFragmentByTag("picker") as PhotoPickerFragmentV2?
                fragment?.addPhotos(listOf(it))
            }
        }
    }

    /**
     * Also cancels compression jobs, so leaving the screen stops the work that addDisposable tied
     * to this activity.
     */
    override fun clearDisposables() {
        super.clearDisposables()

        VideoCompressor.cancelAll()
    }

    /**
     * Called when the progress dialog is cancelled; every running compression is stopped and the
     * selection stays open for another try.
     */
    override fun onCompressCancel() {
        VideoCompressor.cancelAll()
        Toaster.showResource(R.string.upload_compress_cancel)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clip_picker
    }

    companion object {

        @JvmStatic
        protected fun launchFromActivity(activity: Activity, arg: PickerArgField) {
            val explain = activity.getString(R.string.clip_picker_permission_explanation)
            val description = activity.getString(R.string.permission_storage_des)
            val permission = PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, description, explain)
            PermissionUtil.getInstance().requestPermission(activity, permission, object : PermissionUtil.SingleResultCallback {
                override fun onResult(isAllGranted: Boolean, hasAlwaysDeniedPermission: Boolean) {
                    if (activity.isDestroyed || activity.isFinishing) {
                        return
                    }
                    if (isAllGranted) {
                        val intent = Intent(activity, ClipPickerActivity::class.java)
                        intent.putExtra("picker config", arg)
                        intent.putExtra("from creator", true)
                        activity.startActivityForResult(intent, arg.maxRange)

                    }
                }
            })
        }

        @JvmStatic
        protected fun launchFromFragment(fragment: Fragment, arg: PickerArgField) {
            val description = fragment.getString(R.string.clip_picker_permission_explanation)
            val permissionDes = fragment.getString(R.string.permission_storage_des)
            val permission = PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionDes, description)
            val context = fragment.context ?: return
            PermissionUtil.getInstance().requestPermission(context, permission, object : PermissionUtil.SingleResultCallback {
                override fun onResult(isAllGranted: Boolean, hasAlwaysDeniedPermission: Boolean) {
                    if (fragment.context ==null){
                        return
                    }
                    if (isAllGranted) {
                        val intent = Intent(fragment.context, ClipPickerActivity::class.java)
                        intent.putExtra("picker config", arg)
                        intent.putExtra("from creator", true)
                        fragment.startActivityForResult(intent, arg.maxRange)
                    }
                }
            })
        }
    }


}
