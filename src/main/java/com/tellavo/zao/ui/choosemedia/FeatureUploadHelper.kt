/*
 * Uploads a chosen face image, from the album or the camera, to the feature service and reports
 * the server's verdict to a listener. Both entry points do their preparation on a background
 * thread. They build a processed thumbnail and the multipart parts, then look up locally stored
 * face info. That lookup decides whether to send a known remote face id or a freshly generated id
 * plus the install id. Both then hand off to one shared upload routine, which fills in the media's
 * feature id on success, caches a compact face feature locally and dispatches to the listener
 * field that matches the flow. Every subscription goes into one composite that release() disposes;
 * anything added after that is disposed at once.
 */
package com.tellavo.zao.ui.choosemedia

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.FeatureApi
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.database.repository.FeatureMediaRepository
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.db.LocalFaceInfo
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.models.feature.UploadFeatureRes
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.choosemedia.face.FaceDataLoader
import com.tellavo.zao.ui.choosemedia.face.FaceFeatureExtractor
import com.tellavo.zao.ui.choosemedia.face.LocalFaceVerifyService
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderModelManager
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.MemoryCache
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.ToastUtil
import com.mm.util.StringUtils2
import com.mm.util.thread.MainThreadExecutor
import com.mm.mediasdk.MediaSdk
import com.momocv.express.Express
import com.momocv.videoprocessor.VideoProcessor
import com.seldevia.facequality.SeldeViaQuality
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.Date
import java.util.concurrent.ExecutionException

/**
 * The constructor's sourceType is sent to the server as a text field. It is separate from the
 * upload type that requestUploadFeature takes as a parameter of the same name.
 */
class FeatureUploadHelper(private val activity: BaseActivity, private val sourceType: Int) {
    /**
     * Collects the album, camera and upload subscriptions so release() can cancel them together;
     * the local save in saveFeatureLocally is not added here.
     */
    private val disposables = CompositeDisposable()
    /**
     * The upload callback reads these fields rather than the method arguments, so results go to
     * the listener most recently stored by dealImgFromCamera or dealImgFromAlbum.
     */
    private var cameraListener: CameraImageListener? = null
    private var albumListener: AlbumImageListener? = null

    /**
     * Shared by both flows for face-info lookups and the install id; saveFeatureLocally creates
     * its own instance instead.
     */
    private val faceDatabase: LocalFaceVerifyService = LocalFaceVerifyService()

    /**
     * Receives the outcome of the album flow. Exactly one of the two feature callbacks fires per
     * successful upload with valid data, and onAlbumProcessingDone fires when the upload stream
     * completes.
     */
    interface AlbumImageListener {
        // Called when the server's verify value is non-zero; featureId is the id the server
        // returned and filePath is the processed thumbnail that was uploaded.
        fun onFeatureVerified(
            featureRes: UploadFeatureRes,
            featureId: String?,
            filePath: String?
        )

        // Called when verify is 0 and the server returned both a feature id and a remote face id.
        // generatedId is null when a stored remote face id was reused instead.
        fun onFeatureUnverified(
            featureRes: UploadFeatureRes,
            generatedId: String?,
            filePath: String?
        )
        // Called from the upload subscriber's completion for the album flow only.
        fun onAlbumProcessingDone()
    }

    /**
     * Receives the camera flow's result whether or not the server verified the face, with the
     * media whose featureId has been replaced by the server's.
     */
    interface CameraImageListener {
        fun onCameraFeature(res: UploadFeatureRes, filePath: String?, featureMedia: FeatureMedia)
    }

    companion object {
        /**
         * Blocks the calling thread on the Glide future until the image loads, so it must not be
         * called from the main thread.
         */
        @Throws(InterruptedException::class, ExecutionException::class)
        fun buildFeatureMedia(featureModel: FeatureModel, videoProcess: VideoProcessor, seldeViaQuality: SeldeViaQuality, express: Express): FeatureMedia? {
            // A media already stored for this feature and still loadable is returned directly,
            // skipping the download and scan.
            var featureMedia: FeatureMedia? = findExistingMedia(featureModel)
            if (featureMedia != null) {
                return featureMedia
            } else {
                // The cover image is preferred; the thumbnail URL is used only when the cover is
                // empty.
                var url = featureModel.featureCover
                if (StringUtils2.isEmpty(url)) {
                    url = featureModel.featureThumb
                }
                val future = Glide.with(AppDirs.getApplication()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).submit()
                val bitmap: Bitmap? = future.get()
                if (bitmap == null) {
                    return null
                } else {
                    val targetDir = AppDirs.getImageDir()
                    // The file name is the current time in milliseconds, so two calls within the
                    // same millisecond would target the same file.
                    val filePath = "${targetDir.absolutePath}${File.separator}${Date().time}"
                    if (!FeatureConfigs.saveBitmapAsPng(File(filePath), bitmap)) {
                        return null
                    } else {
                        // Only the first scanned media is used. Its imagePath is then set to the
                        // remote URL rather than the local PNG just written.
                        val medias = MMCVHelper.scanImage(videoProcess, seldeViaQuality, express, filePath, 50)
                        if (medias != null && medias.size != 0) {
                            featureMedia = medias[0]
                            featureMedia?.imagePath = url
                        } else {
                            return null
                        }
                    }
                }
                return featureMedia
            }
        }

        /**
         * Returns null when either id is empty, when the repository has no match, or when the face
         * data cannot be loaded.
         */
        private fun findExistingMedia(featureModel: FeatureModel): FeatureMedia? {
            var featureId = featureModel.featureId
            var mAccountManager = AccountManager.getInstance()
            var userId = mAccountManager.getUserId()
            if (!StringUtils2.isEmpty(featureId) && !StringUtils2.isEmpty(userId)) {
                // Stored ids may be prefixed with the login user id
                if (featureId.startsWith(userId)) {
                    // For example, userId "42" and featureId "42abc" give the lookup key "abc"; an
                    // id without that prefix is looked up as is.
                    featureId = featureId.substring(userId.length)
                }

                var featureMedia: FeatureMedia? = null
                featureMedia = FeatureMediaRepository().findByFeatureId(featureId)
                if (featureMedia != null) {
                    // The loader's result is returned rather than the repository row, so a row
                    // whose face data fails to load counts as not found.
                    var featureMedia = FaceDataLoader.loadFaceData(featureMedia)
                    if (featureMedia != null) {
                        return featureMedia
                    }
                }
            }

            return null
        }
    }

    /**
     * Depends on the face media having been placed in MemoryCache under this key beforehand;
     * without it only an error toast is shown and the listener is not stored.
     */
    fun dealImgFromAlbum(verifyType: Int, albumImageListener: AlbumImageListener) {
        val featureMedia = MemoryCache.get("mem_key_choosed_face") as FeatureMedia?
        if (featureMedia == null) {
            ToastUtil.showResource(R.string.error_tip)
        } else {
            activity.showMessage("处理中...")
            val disposable = Observable.create(ObservableOnSubscribe<LocalFaceInfo>() {
                // Runs on an IO thread. An empty LocalFaceInfo stands in when nothing matches,
                // because RxJava 2 rejects null values in onNext.
                var faceInfo: LocalFaceInfo? = faceDatabase.queryFaceInfo(featureMedia.face_big_features_)
                if (faceInfo == null) {
                    faceInfo = LocalFaceInfo()
                }

                it.onNext(faceInfo)
                it.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<LocalFaceInfo>() {
                var remoteFaceId : String? = null
                var generatedId: String? = null
                var installId: String? = null

                // Only one path is taken: a known remote face id is sent alone, otherwise a new
                // generated id and the install id are sent so the server can register the face.
                if (it != null && !StringUtils2.isEmpty(it.getRemoteFaceId())) {
                    ZaoLog.logDebugTag("FeatureUploadHelper", "QueryLocalFaceInfoTask:$it")
                    remoteFaceId = it.getRemoteFaceId()
                } else {
                    generatedId = LocalFaceVerifyService.generateId()
                    installId = faceDatabase.getInstallId()
                }

                val bmp = featureMedia.faceBitmap
                // This runs on the main thread after observeOn, so the face filter processing
                // blocks the UI for its duration.
                val scaleBmp = processImage(bmp)
                val scaleBmpFile = File("${FeatureConfigs.getFaceInfoPath()}${Date().time}")
                if (ImageUtils2.saveAsPng(scaleBmp, scaleBmpFile)) {
                    // Throwing inside this consumer routes the error to the error handler below,
                    // which logs it and resets the activity.
                    if (!scaleBmpFile.exists() || scaleBmpFile.length() <= 0) {
                        CommonUtil.reportError(Exception("faceFile is empty"))
                        throw Exception("faceFile is empty")
                    } else {
                        val photoPart = CommonUtil.createFilePart("photo", featureMedia.faceDataPath)
                        val dataPart = CommonUtil.buildFeatureRequestBody(featureMedia)
                        val thumbPart = CommonUtil.createFilePart("thumb", scaleBmpFile.absolutePath)
                        // The plain and blurred thumbnail parts both point at the same processed
                        // file.
                        val blur_thumbPart = CommonUtil.createFilePart("thumb_blur", scaleBmpFile.absolutePath)
                        // Upload type 2, listener type 1 (album)
                        requestUploadFeature(photoPart, dataPart, scaleBmpFile.absolutePath, thumbPart, blur_thumbPart, generatedId, installId, remoteFaceId, 2, verifyType, 1, featureMedia)
                    }
                }
            }, Consumer<Throwable>(){
                ZaoLog.logException("FeatureUploadHelper", it)
                activity.openUrl("处理照片失败E1")
                activity.reset()
            }, Action(){
                // Completion follows right after onNext, so the activity is reset while the upload
                // started above is still in progress.
                activity.reset()
            })
            disposables.add(disposable)
            // Stored after subscribing; the listener is read only when the upload result arrives.
            albumListener = albumImageListener
        }
    }

    /**
     * Runs the media SDK photo processor with the face detection and face models at full filter
     * intensity. It returns the input bitmap unchanged when the processor produces no output, and
     * releases the processor on every call.
     */
    private fun processImage(bmp: Bitmap): Bitmap {
        MDLog.i("FeatureUploadHelper", "processImage is called")
        val startTime = System.currentTimeMillis()

        val mPhotoProcessor = MediaSdk.createPhotoProcessor()
        val scaleBmp: Bitmap = bmp

        val list = ArrayList<String>()
        list.add(RecorderModelManager.faceDetectModelPath)
        list.add(RecorderModelManager.faceModelPath)
        mPhotoProcessor.setModelPaths(list)

        // If the processor rejects the input, process() is skipped and getOutputBitmap() decides
        // whether the fallback below is used.
        var prepared = mPhotoProcessor.setInputBitmap(scaleBmp)
        if (prepared) {
            mPhotoProcessor.setFilterIntensity(1.0f)
            mPhotoProcessor.process()
        }

        var bitmap = mPhotoProcessor.getOutputBitmap()
        mPhotoProcessor.release()

        MDLog.i("FeatureUploadHelper", "processImage time:${System.currentTimeMillis() - startTime}ms")

        return if (bitmap != null) {
            bitmap
        } else {
            bmp
        }
    }




    /**
     * Does nothing for a null result. Otherwise, on an IO thread, it reduces the media's full face
     * features to a compact form, serialises them and stores them with the server's remote face
     * id, verify status and remaining use count. Later queryFaceInfo calls can then reuse the
     * remote id. Failures are only logged.
     */
    private fun saveFeatureLocally(uploadRes: UploadFeatureRes?, featureMedia: FeatureMedia) {
        if (uploadRes != null) {
            Observable.create(ObservableOnSubscribe<Boolean>() {
                val faceFeatureExtractor = FaceFeatureExtractor()
                faceFeatureExtractor.loadModel()
                val smallData = faceFeatureExtractor.extractFeatures(featureMedia.face_big_features_)
                // The extractor is released before the null check, so it is freed on both the
                // success and the failure path.
                faceFeatureExtractor.release()
                if (smallData == null) {
                    throw Exception("smallData is null")
                } else {
                    val _featureData = LocalFaceVerifyService.featureToString(smallData)
                    if (StringUtils2.isEmpty(_featureData)) {
                        throw Exception("featureData is null")
                    } else {
                        val faceInfo = LocalFaceInfo()
                        faceInfo.featureData = _featureData
                        faceInfo.remoteFaceId = uploadRes.remoteFaceId
                        faceInfo.status = uploadRes.verify
                        faceInfo.remainUseCount = uploadRes.remainUseCount
                        LocalFaceVerifyService().saveFaceInfo(faceInfo)
                        // Only completion is signalled, never a value, so the empty success
                        // consumer below is not called.
                        it.onComplete()
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(Consumer<Boolean>() {
            }, Consumer<Throwable>() {
                ZaoLog.logException("FeatureUploadHelper", it)
            })
        }
    }

    /**
     * sourceType here is the upload type, 2 for album and 1 for camera, while this.sourceType is
     * the constructor value. listenerType selects which stored listener receives the result.
     */
    private fun requestUploadFeature(photoPart: MultipartBody.Part, dataPart: RequestBody, scaleBmpFile: String, thumbPart: MultipartBody.Part, blur_thumbPart: MultipartBody.Part,
                                     generatedId: String?, installId: String?, remoteFaceId: String?, sourceType: Int, verifyType: Int, listenerType: Int, featureMedia: FeatureMedia) {
        ZaoLog.logDebugTag("FeatureUploadHelper", "requestUploadFeature is called")
        // Posted to the main thread because the camera flow calls this from an IO thread.
        MainThreadExecutor.post(Runnable(){
            activity.showMessage("上传中...")
        })
        var observable: Flowable<ApiResult<UploadFeatureRes>>
        var is112Verify = KvStorage.getAppInt("112_data_type", 0)
        // Data type 0 sends the photo part; any other type sends the face data image as "img"
        if(is112Verify == 0) {
            // The two branches differ only in the image part: this one sends photoPart, the other
            // sends featureMedia.faceDataImgPath as the "img" part and ignores photoPart.
            observable = ApiClient.createService(FeatureApi::class.java).uploadFeature(sourceType, CommonUtil.toTextRequestBody(featureMedia.featureId), dataPart,
                            photoPart, thumbPart, blur_thumbPart, verifyType, CommonUtil.toTextRequestBody(generatedId),
                            CommonUtil.toTextRequestBody(installId), CommonUtil.toTextRequestBody(remoteFaceId),
                            CommonUtil.toTextRequestBody(featureMedia.tryUseParam), CommonUtil.toTextRequestBody(this.sourceType.toString()),
                            CommonUtil.toTextRequestBody(if (featureMedia.isTryUse) "try" else "verify"))
        } else {
            observable = ApiClient.createService(FeatureApi::class.java).uploadFeature(sourceType, CommonUtil.toTextRequestBody(featureMedia.featureId), dataPart,
                            thumbPart, blur_thumbPart, verifyType, CommonUtil.toTextRequestBody(generatedId),
                            CommonUtil.toTextRequestBody(installId), CommonUtil.toTextRequestBody(remoteFaceId),
                            CommonUtil.createFilePart("img", featureMedia.faceDataImgPath), CommonUtil.toTextRequestBody(featureMedia.tryUseParam), CommonUtil.toTextRequestBody(this.sourceType.toString()),
                            CommonUtil.toTextRequestBody(if (featureMedia.isTryUse) "try" else "verify"))
        }


        val disposable = object : BaseSubscriber<ApiResult<UploadFeatureRes>>(activity as MvpCallback, true) {
            override fun onSuccess(value: ApiResult<UploadFeatureRes>?) {
                val uploadRes = value?.data
                if (uploadRes != null) {
                    MDLog.d("FeatureUploadHelper", "uploadFeature:res:$uploadRes")
                    // The server's feature id replaces the local one before the local save and
                    // before the camera listener receives this media.
                    featureMedia.featureId = uploadRes.featureId
                    // Full face features are needed by saveFeatureLocally, so they are reloaded
                    // when they are null or empty.
                    if (featureMedia.face_big_features_ != null) {
                        val temp = featureMedia.face_big_features_
                        if (temp.size == 0) {
                            FaceDataLoader.loadFaceData(featureMedia)
                        }
                    } else {
                        FaceDataLoader.loadFaceData(featureMedia)
                    }

                    saveFeatureLocally(uploadRes, featureMedia)
                    // Listener type 1 is the album flow, 2 the camera flow
                    if (uploadRes.verify == 0) {
                        ZaoLog.logDebugTag("FeatureUploadHelper", "curUploadFeatureRes no verify")
                        if (StringUtils2.isEmpty(uploadRes.featureId) || StringUtils2.isEmpty(uploadRes.remoteFaceId)) {
                            ToastUtil.show(activity.getString(R.string.error_tip))
                            ZaoLog.logDebugTag("FeatureUploadHelper", "curUploadFeatureRes data error")
                        }
                        else {
                            when (listenerType) {
                                1 -> {
                                    albumListener?.onFeatureUnverified(uploadRes, generatedId, scaleBmpFile)
                                }
                                2 -> {
                                    cameraListener?.onCameraFeature(uploadRes, scaleBmpFile, featureMedia)
                                }
                                else -> {
                                }
                            }
                        }
                    } else {
                        when (listenerType) {
                            1 -> {
                                albumListener?.onFeatureVerified(uploadRes, uploadRes.featureId, scaleBmpFile)
                            }
                            2 -> {
                                cameraListener?.onCameraFeature(uploadRes, scaleBmpFile, featureMedia)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // Album processing is reported done on completion only; a failure goes through
            // onFailure and does not call onAlbumProcessingDone.
            override fun onComplete() {
                super.onComplete()
                if (listenerType == 1) {
                    albumListener?.onAlbumProcessingDone()
                }
            }

            override fun onFailure(error: Int, msg: String?, info: DialogInfo?) {
                super.onFailure(error, msg, info)
            }
        }
        disposables.add(disposable)
        // The subscriber is added to the composite before subscribing, so release() also cancels
        // an upload in flight.
        ApiClient.subscribeFlowable(observable, disposable)
    }

    /**
     * An empty featureId shows an error toast and returns before the listener is stored. Otherwise
     * the preparation runs on an IO thread, and any exception thrown there is logged, shown as a
     * toast and resets the activity.
     */
    fun dealImgFromCamera(verifyType: Int, featureId: String, cameraImgListener: CameraImageListener) {
        MDLog.i("FeatureUploadHelper", "dealImgFromCamera is called")
        if(StringUtils2.isEmpty(featureId)) {
            ToastUtil.show("数据错误，请稍后再试(E1)")
            return
        } else {
            activity.hideLoading()
        }

        val disposable = Observable.create(ObservableOnSubscribe<Boolean> {
            var featureRepo = FeatureMediaRepository()
            // The media must already be saved under this id; otherwise the stream fails with an
            // error.
            var featureMedia = featureRepo.findByFeatureId(featureId)
            if (featureMedia == null) {
                throw Exception("featureMedia is empty")
            } else {
                MDLog.i("FeatureUploadHelper", "featureMedia:$featureMedia")
                var photoPart = CommonUtil.createFilePart("photo", featureMedia.faceDataPath)
                var dataPart = CommonUtil.buildFeatureRequestBody(featureMedia)
                var featureBmp = BitmapFactory.decodeFile(featureMedia.imagePath)
                if (featureBmp == null) {
                    throw Exception("featureBmp is null")
                } else {
                    MDLog.i("FeatureUploadHelper", "featureBmp path:${featureMedia.imagePath}, featureBmp width:${featureBmp.width}, featureBmp height:${featureBmp.height}")
                    // Forced to 480 by 480 pixels without filtering, so a non-square source image
                    // is stretched.
                    var scaleBmp = Bitmap.createScaledBitmap(featureBmp, 480, 480, false)
                    scaleBmp = processImage(scaleBmp)
                    // The file name is the current time in milliseconds, appended to the upload
                    // path.
                    val scaleBmpFile = File("${FeatureConfigs.getUploadPath()}${Date().time}")

                    if (!FeatureConfigs.saveBitmapAsPng(scaleBmpFile, scaleBmp)) {
                        throw Exception("save scaleBmp error")
                    } else {
                        if (!scaleBmpFile.exists() || scaleBmpFile.length() <= 0) {
                            CommonUtil.reportError(Exception("scaleBmpFiler is empty"))
                            throw Exception("scaleBmpFile is empty")
                        } else {
                            var thumbPart = CommonUtil.createFilePart("thumb", scaleBmpFile.absolutePath)
                            var blur_thumbPart = CommonUtil.createFilePart("thumb_blur", scaleBmpFile.absolutePath)
                            var generatedId: String? = null
                            var installId: String? = null
                            var remoteFaceId: String? = null
                            // Queried inline on this IO thread, unlike the album flow's separate
                            // step, using the same reuse-or-generate rule for the ids.
                            val faceInfo = faceDatabase.queryFaceInfo(featureMedia.face_big_features_)
                            if (faceInfo != null && !StringUtils2.isEmpty(faceInfo.getRemoteFaceId())) {
                                ZaoLog.logDebugTag("FeatureUploadHelper", "QueryLocalFaceInfoTask:$faceInfo")
                                remoteFaceId = faceInfo.getRemoteFaceId()
                            } else {
                                generatedId = LocalFaceVerifyService.generateId()
                                installId = faceDatabase.getInstallId()
                            }

                            // Upload type 1, listener type 2 (camera)
                            requestUploadFeature(photoPart, dataPart, scaleBmpFile.absolutePath, thumbPart, blur_thumbPart, generatedId, installId, remoteFaceId, 1, verifyType, 2, featureMedia)
                        }
                    }
                }
            }
            // Only completion is emitted, so the empty success consumer below never runs; the real
            // result arrives through requestUploadFeature.
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean>() {
        }, Consumer<Throwable>(){
            ZaoLog.logException("FeatureUploadHelper", it)
            ToastUtil.showResource(R.string.error_tip)
            activity.reset()
        })
        disposables.add(disposable)
        // Stored after subscribing; the upload callback reads it only when the server responds.
        cameraListener = cameraImgListener
    }

    /**
     * After dispose, the composite disposes any subscription added later at once, so this helper
     * cannot start new work afterwards.
     */
    fun release() {
        disposables.dispose()
    }
}
