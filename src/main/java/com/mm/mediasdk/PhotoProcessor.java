/*
 * Applies face-aware beauty, background overlay and background-swap filters to one bitmap. It
 * works either through an on-screen render pipeline that captures the result to a JPEG, or through
 * an off-screen EGL surface read back by an ImageReader. init builds the chain imageSource to
 * beautyFilter to filterSource, while initForOffScreen feeds the same beautyFilter from a texture
 * source. The beauty setters run face detection through updateBigEyeAndThin, which keeps its
 * landmark result in mmcvInfo, and each render hands mmcvInfo to beautyFilter before drawing.
 * Off-screen output passes between threads through a lock and condition: process renders,
 * readImage stores the bitmap, and getOffScreenBitmap waits for it.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.core.glcore.settings.FeatureFlags;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.SegmentHelper;
import com.core.glcore.vision.FrameHolder;
import com.core.glcore.vision.FrameResult;
import com.core.glcore.vision.VisionParamsHolder;
import com.galravan.mdlog.MDLog;
import com.talvetra.moment.mediautils.BodyWarpProcessor;
import com.talvetra.resdownloader.manager.ResManager;
import com.mm.common.FileUtils;
import com.mm.common.app.AppContextHolder;
import com.mm.mediasdk.egl.EGLCore;
import com.mm.mediasdk.egl.EGLSurfaceBase;
import com.mm.mediasdk.filter.BeautyFilterController;
import com.mm.mediasdk.filter.BitmapTextureFilter;
import com.mm.mediasdk.filter.SegmentationGroupFilter;
import com.mm.mediasdk.log.PhotoLogger;
import com.mm.mediasdk.log.cache.PhotoLogCache;
import com.mm.mediasdk.render.ImagePipeline;
import com.mm.mediasdk.util.BitmapUtils;
import com.mm.mediasdk.utils.FilterChains;
import com.dorviria.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.dorviria.mcamera.filtermanager.MMPresetFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.momocv.videoprocessor.VideoParams;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import project.android.imageprocessing.FastImageGLTextureView;

/**
 * Run init or initForOffScreen before the other methods, because beautyFilter and beautyController
 * only exist after initFilters has run.
 */
public class PhotoProcessor implements MediaSdkProcessor {

    private float defaultRatio = 0.55f;
    /**
     * Running count of detection passes that found no face; it goes back to 0 when a face is
     * found, and once it reaches 20 updateBigEyeAndThin stops detecting.
     */
    private int detectCount = 0;


    /**
     * 美颜参数
     */
    private float skinSmooth;
    private float bigEye;

    private float thinFace;
    private float legLength;
    private float bodyThin;

    private float skinWhiten;

    private String filePath;

    private Bitmap bitmap;
    private int width;
    private int height;

    private StickerAdjustFilter stickerAdjust;
    private BeautyFilterController beautyController;
    private DokiSingleLineGroupFilter beautyFilter;
    private project.android.imageprocessing.g.b_2 filterSource;
    private project.android.imageprocessing.d.b_2 imageSource;

    private ImagePipeline pipeline;
    private FastImageGLTextureView glView;


    /******  moment 相关 ******/
    private BodyWarpProcessor momentHelper = null;

    private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();
    private AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Depth of the current no-face retry chain in updateBigEyeAndThin; above 5 the recursion
     * stops.
     */
    private int retryCount = 0;
    /**
     * Set by refreshPreview; once true, every detection pass also configures segmentation and
     * marks mmcvInfo invalid.
     */
    private boolean needRender = false;
    private boolean segmentModelLoaded = false;
    /**
     * When true, the pixel buffer, frame holder and params are rebuilt, and mmcvInfo is replaced
     * instead of merged.
     */
    private boolean forceReload = false;


    private ProcessListener callback;

    private byte[] frameBytes;
    private byte[] pixelBytes;

    private FrameHolder imageParams;
    private FrameHolder frameHolder;

    /**
     * Latest detection result; the render listener and process() hand it to beautyFilter, and
     * release() clears it so the next beauty call detects again.
     */
    private FrameResult mmcvInfo;
    private VisionParamsHolder videoParams = new VisionParamsHolder(1);
    private VideoProcessor videoProcessor;


    /**
     * 初始化MM
     */

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageGLTextureView glTextureView, String filePath) {
        this.filePath = filePath;
        this.glView = glTextureView;
        this.bitmap = bitmap;

        // Must run first: it creates beautyFilter and beautyController, which the chain below and
        // the controller's pipeline assignment use.
        initFilters(context);

        // Cached for the detection stride and the logged origin size.
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();

        pipeline = new ImagePipeline();
        glView.setPipeline(pipeline);
        // Every render starts at the bitmap in imageSource, which is the pipeline root, and flows
        // through beautyFilter into filterSource.
        imageSource = new project.android.imageprocessing.d.b_2(glView, this.bitmap);
        filterSource = new project.android.imageprocessing.g.b_2(pipeline);
        beautyFilter.addTarget(filterSource);
        imageSource.addTarget(beautyFilter);
        pipeline.setRootSource(imageSource);
        pipeline.startRender();

        pipeline.setOnCaptureListener(new ImagePipeline.CaptureListener() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // On failure saveBitmap has already reported onFailed and returns an empty string.
                String path = saveBitmap(bitmap);

                if (isBitmapValid(bitmap))
                    bitmap.recycle();

                // Cleared before the early return, so a failed save still ends the flag that
                // switchBackground set.
                processing.set(false);

                if (path.isEmpty())
                    return;

                File f = new File(path);
                PhotoLogCache.getInstance().setPhotoFileSize(f.length());
                PhotoLogCache.getInstance().setPhotoFileWidth(bitmap.getWidth());
                PhotoLogCache.getInstance().setPhotoFileHeight(bitmap.getHeight());
                PhotoLogCache.getInstance().setPhotoFileFormat("JPGE");

                PhotoLogger.uploadPhotoLog();

                notifySaved(path);
            }
        });

        pipeline.setOnRenderListener(new ImagePipeline.RenderListener() {
            @Override
            public void beforeRender() {
                // Skipped until a detection pass has filled mmcvInfo, so earlier renders draw
                // without face data.
                if (beautyFilter != null && mmcvInfo != null) {
                    MDLog.i("EditProcess", "image before rending image !!!!!!!!!!");
                    beautyFilter.setMMCVInfo(mmcvInfo);
                }
            }

            @Override
            public void afterRender() {

            }
        });

        // Assigned here because initFilters built the controller before the pipeline existed.
        beautyController.pipeline = pipeline;

        PhotoLogCache.getInstance().setPhotoOriginWidth(width);
        PhotoLogCache.getInstance().setPhotoOriginHeight(height);
        PhotoLogCache.getInstance().setPhotoDetectBodyJoint(true);
        PhotoLogCache.getInstance().setPhotoDetectFace(true);

        return true;
    }

    @Override
    public void requestRender() {
        if (glView != null)
            glView.a();
    }

    @Override
    public void clearBackground() {
        // Nulling the overlay filter makes the next setBackground build and append a fresh one.
        if (beautyFilter != null && stickerFilter != null) {
            beautyFilter.removeFilterFromLine(stickerFilter);
            stickerFilter = null;
        }

        if (glView != null)
            glView.a();
    }

    @Override
    public void setBackground(Bitmap bitmap) {

        // The overlay filter is made lazily and appended at the end of beautyFilter's line; before
        // init there is no beautyFilter, so the bitmap is ignored, though refreshPreview still
        // runs.
        if (stickerFilter == null) {
            if (beautyFilter != null) {
                stickerFilter = new SegmentationGroupFilter();
                beautyFilter.addEndFilter(stickerFilter);
            }
        }

        if (stickerFilter != null)
            stickerFilter.setOverlay(bitmap);

        refreshPreview();
    }

    SegmentationGroupFilter stickerFilter;

    @Override
    public void setPresetFilters(List<MMPresetFilter> filters) {

        // A null list is rejected with a RuntimeException instead of clearing the presets.
        if (filters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }

        // clear plus addAll keeps the same list instance that initFilters passes to
        // BeautyFilterController.
        presetFilters.clear();
        presetFilters.addAll(filters);
    }


    @Override
    public synchronized void setSkinSmooth(float v) {

        // A true result means the face feature flag is off, so the call does nothing.
        if (isFaceEnabled()) {
            return;
        }

        // Resets any leftover retry depth so the detection below gets its full set of retries.
        retryCount = 0;

        if (beautyController == null) {
            return;
        }

        //初始化mmcvinfo
        if (mmcvInfo == null) {
            // Uses the stored bigEye and thinFace so that detection does not change those
            // settings.
            updateBigEyeAndThin(bigEye, thinFace);
        }

        beautyController.setSkinLevel(v);

        skinSmooth = v;

        // Restarts rendering and records the current beauty values in the log cache.
        updateMMCVInfo(mmcvInfo);
    }

    @Override
    public void setEffectIntensity(float v) {
        // Unlike setSkinSmooth, this has no feature-flag check and no retry reset.
        if (beautyController == null) {
            return;
        }

        //初始化mmcvinfo
        if (mmcvInfo == null) {
            updateBigEyeAndThin(bigEye, thinFace);
        }

        beautyController.setEffectIntensity(v);

        updateMMCVInfo(mmcvInfo);
    }

    @Override
    public synchronized void setBigEye(float v) {

        // Keeps the stored thinFace and changes only bigEye.
        updateBigEyeAndThin(v, thinFace);
    }

    @Override
    public synchronized void setThinFace(float v) {

        updateBigEyeAndThin(bigEye, v);
    }

    /**
     * Returns true when the flag bit is not set, logging that face features are off; every caller
     * treats true as a reason to return early.
     */
    private boolean isFaceEnabled() {
        boolean result = FeatureFlags.isFlagBit1Set();
        if (!result) {
            MDLog.i("ImageProcess", "本包没有开启人脸相关功能！！！");
        }

        return !result;
    }

    /**
     * Segmentation uses the full bitmap size with no rotation and rear-camera orientation,
     * matching an upright still image.
     */
    private void configureSegment() {
        SegmentHelper.setWidth(bitmap.getWidth());
        SegmentHelper.setHeight(bitmap.getHeight());
        SegmentHelper.setRotateDegree(0);
        SegmentHelper.setRestoreDegree(0);
        SegmentHelper.setIsFrontCamera(false);
    }

    /**
     * Runs one face detection pass over the whole bitmap and stores warp data in mmcvInfo. When no
     * face is found it recurses: starting from retryCount 0, passes run at depths 0 to 5 and the
     * seventh call returns at the retryCount > 5 check. That adds 6 to detectCount, and the 20
     * limit applies across calls. Calls go through synchronized methods, so the lock is re-entered
     * by the recursion.
     */
    public synchronized void updateBigEyeAndThin(float bigEye, float thinFace) {

        if (isFaceEnabled()) {
            return;
        }

        // Logs the stored values, which still hold the previous settings at this point.
        MDLog.i("ImageProcess", "updateBigEyeAndThin %f - %f", this.bigEye, this.thinFace);

        int maxDetectCount = 20;
        if (detectCount >= maxDetectCount) {
            MDLog.i("ImageProcess", "已经达到最大检测次数 %d !,不再检测人脸信息，所有人脸相关操作失败", maxDetectCount);
            return;
        }

        // Stored before the retry check, so the new values are kept even when detection is
        // skipped.
        this.bigEye = bigEye;
        this.thinFace = thinFace;

        if (retryCount > 5) {
            return;
        }

        // The pixel copy is made once and reused by later passes unless forceReload is set.
        if (pixelBytes == null || forceReload) {
            pixelBytes = BitmapUtils.getPixelFromBitmap(bitmap);
        }

        if (imageParams == null || forceReload) {
            imageParams = new FrameHolder();
            imageParams.setFormat(4);
            imageParams.setWidth(bitmap.getWidth());
            imageParams.setHeight(bitmap.getHeight());

            ByteBuffer byteBuffer = ByteBuffer.wrap(pixelBytes);
            imageParams.setData(byteBuffer.array());
            imageParams.setDataLength(pixelBytes.length);

            // Four bytes per pixel, so a width of 1080 gives a stride of 4320.
            imageParams.setStride(width * 4);
        }

        if (videoParams == null || forceReload) {
            videoParams = new VisionParamsHolder(1);
        }

        // Reapplied on every pass: a single still image, so no tracking or detect interval,
        // synchronous detection, up to 9 faces and the current warp scales.
        videoParams.setCropMode(0);
        videoParams.setCameraFace(0);
        videoParams.setMirror(false);
        videoParams.setFaceDetect(true);
        videoParams.setFaceAlign(true);
        videoParams.setWarpEnabled(true);
        videoParams.setAsyncDetect(false);

        videoParams.setMaxFaceCount(9);
        videoParams.setThinFaceScale(this.thinFace);
        videoParams.setBigEyeScale(this.bigEye);

        videoParams.setTracking(false);
        videoParams.setUseDetectInterval(false);
        videoParams.setDetectMode(2);

        if (videoProcessor == null) {
            videoProcessor = new VideoProcessor();
        }

        // Retried on every pass until LoadModel succeeds.
        if (!modelLoaded) {
            String faceModel = null;
            String staticModel = null;

            // A non-empty list from setModelPaths is used as given; otherwise both resources are
            // looked up, and if either is missing the list becomes null and nothing loads.
            if (modelPaths == null || modelPaths.size() == 0) {
                modelPaths = new ArrayList<>();
                File file = ResManager.getInstance().getResourceFile("mmcv_android_mace_fd_model");
                if (file != null && FileUtils.isValidFile(file)) {// 判断下资源是否可用
                    faceModel = file.getAbsolutePath();
                    modelPaths.add(faceModel);
                }

                file = ResManager.getInstance().getResourceFile("mmcv_android_fa_model");
                if (file != null && FileUtils.isValidFile(file)) {
                    staticModel = file.getAbsolutePath();
                    modelPaths.add(staticModel);
                }

                if (modelPaths.size() != 2) {
                    modelPaths = null;
                }
            }

            if (modelPaths != null && modelPaths.size() >= 2) {
                modelLoaded = videoProcessor.LoadModel(modelPaths.get(0), modelPaths.get(1));
            }
        }

        FrameResult result = new FrameResult();

        // ProcessFrame writes its output into the result's video info, which the calls below then
        // use.
        videoProcessor.ProcessFrame(imageParams.getMmFrame(), (VideoParams) videoParams.getCurrentParams(), result.getVideoInfo());

        // Rebuilt for 9 faces, matching the max face count set above.
        result.rebuildFaceResults(9);
        result.setReady(false);
        result.setRotationMode(0);
        result.setCropMode(0);

        result.setData(pixelBytes);
        result.setFrameIndex(width);
        result.setDetectIndex(height);

        // An existing result keeps its other data and only takes the new warp points; otherwise
        // the new result replaces it.
        if (mmcvInfo != null && !forceReload) {
            mmcvInfo.dstWarpPoints = result.dstWarpPoints;
            mmcvInfo.srcWarpPoints = result.srcWarpPoints;
        } else {
            mmcvInfo = result;
        }

        if (needRender) {
            if (!segmentModelLoaded) {
                String segModel = null;
                File segResource = ResManager.getInstance().getResourceFile("mmcv_android_mace_moment_sg_model");
                if (segResource != null && FileUtils.isValidFile(segResource)) {
                    segModel = segResource.getAbsolutePath();
                    SegmentHelper.setModelPath(segModel);
                }
            }

            // Sets up segmentation for the background overlay added by setBackground.
            configureSegment();

            mmcvInfo.setValid(false);
        }

        // Each pass that finds no face counts toward both limits before retrying; a face clears
        // detectCount and re-renders with the result.
        if (result.getFaceCount() <= 0) {
            detectCount += 1;

            retryCount += 1;
            updateBigEyeAndThin(bigEye, thinFace);
        } else {
            detectCount = 0;

            updateMMCVInfo(mmcvInfo);
        }

        // Runs as every level of the recursion unwinds, so the next top-level call starts with the
        // full retry budget.
        retryCount = 0;
    }

    /**
     * 添加背景切换滤镜
     */
    @Override
    public synchronized void switchBackground(Bitmap source, Bitmap target, int width, int height) {
        if (pipeline == null)
            return;

        // Stays true until the capture listener has saved the result.
        processing.set(true);

        project.android.imageprocessing.b.b_2 filterGroup = buildBlendFilter(source, target, width, height);

        // Rendering is paused while the line changes; the earlier blend filter is removed first so
        // only one stays at the end.
        pipeline.pauseRender();

        if (blendFilter != null)
            beautyFilter.removeFilterFromLine(blendFilter);
        blendFilter = filterGroup;
        beautyFilter.addEndFilter(filterGroup);

        pipeline.startRender();

        glView.a();

        // The capture delivers to onCaptured, which saves the JPEG and notifies the listener.
        pipeline.requestCapture(true);
    }

    project.android.imageprocessing.b.b_2 blendFilter;

    /**
     * 设置处理回调监听
     */
    @Override
    public void setProcessListener(ProcessListener listener) {
        this.callback = listener;
    }

    /**
     * 释放相关资源
     */
    public synchronized void release() {
        frameBytes = null;
        pixelBytes = null;
        frameHolder = null;
        imageParams = null;

        mmcvInfo = null;

        if (videoProcessor != null) {
            videoProcessor.Release();
            videoProcessor = null;
        }

        // Recycles the bitmap given to init or initForOffScreen, so the caller must not use it
        // afterwards.
        if (isBitmapValid(bitmap)) {
            bitmap.recycle();
            bitmap = null;
        }

        if (momentHelper != null) {
            momentHelper.release();
            momentHelper = null;
        }

        BodyLandHelper.release();

        PhotoLogger.release();

        // The filter and pipeline teardown is wrapped in a Runnable and handed to glView instead
        // of running here.
        if (glView != null)
            glView.a(new Runnable() {
                @Override
                public void run() {
                    releaseInReaderThread();
                }
            });

        SegmentHelper.release();
    }

    /**
     * The controller receives the shared presetFilters list; its filter group becomes
     * beautyFilter, the node both the on-screen and off-screen chains feed.
     */
    private void initFilters(Context context) {

        stickerAdjust = new StickerAdjustFilter(context);

        beautyController = new BeautyFilterController(context, stickerAdjust, presetFilters);
        beautyController.setBeautyEnabled(true);
        beautyController.setSplitProgress(0f);
        beautyController.selectIndex(-1);

        beautyFilter = beautyController.getFilterGroup();
    }

    private project.android.imageprocessing.b.b_2 buildBlendFilter(Bitmap source, Bitmap target, int width, int height) {
        // Only wider images are scaled: with width 1080, a 2000-pixel-wide source is scaled to
        // 1080 by height, while an 800-wide one is left as is.
        if (isBitmapValid(source) && source.getWidth() > width)
            source = BitmapUtils.scaleBitmap(source, width, height);
        if (isBitmapValid(target) && target.getWidth() > width)
            target = BitmapUtils.scaleBitmap(target, width, height);

        project.android.imageprocessing.b.b_2 filterGroup = FilterChains.createBlendChain(source, target);
        return filterGroup;
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Creates or overwrites the file at filePath as a quality-100 JPEG and returns its absolute
     * path, or an empty string if any step throws.
     */
    private String saveBitmap(Bitmap bitmap) {
        FileOutputStream out = null;
        String absolutePath = "";
        try {
            File parentDir = new File(filePath);
            parentDir.createNewFile();
            out = new FileOutputStream(parentDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            absolutePath = parentDir.getAbsolutePath();
        } catch (Exception e) {
            MDLog.printErrStackTrace("ImageProcess", e);
            if (callback != null)
                callback.onFailed();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return absolutePath;
    }

    private void notifySaved(String path) {
        if (callback != null) {
            callback.onSaved(path);
        }
    }






    /********************************* 离屏合成 start **************************************/
    private HandlerThread handlerThread;
    private Handler offScreenHandler;

    private EGLCore eglCore;
    private EGLSurfaceBase eglSurface;
    private ImageReader imageReader;
    private ReentrantLock lock;
    private Condition frameReady;
    private BitmapTextureFilter offScreenSource;

    /**
     * Written by readImage and process, and read in the wait loop of getOffScreenBitmap.
     */
    private volatile Bitmap offScreenBitmap;
    private volatile boolean offScreenFailed;


    /**
     * 初始化离屏 合成
     */
    @Override
    public boolean initForOffScreen(Bitmap bitmap) {
        Log.i("off-screen", "initForOffScreen is called");

        // The lock and condition are created before the reader exists so that readImage always
        // finds them.
        lock = new ReentrantLock();
        frameReady = lock.newCondition();

        handlerThread = new HandlerThread("imageProcess-offScreen");
        handlerThread.start();

        offScreenHandler = new Handler(handlerThread.getLooper());
        try {

            this.bitmap = bitmap;
            Context context = AppContextHolder.getContext();
            initFilters(context);

            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();

            // The reader matches the bitmap size and holds one image; its listener runs on the
            // off-screen handler thread, not the caller's.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    readImage(imageReader);
                }
            }, offScreenHandler);

            // The EGL surface draws into the reader's Surface, so each swapBuffers in process
            // delivers a frame to readImage.
            eglCore = new EGLCore(null, 1);
            eglSurface = new EGLSurfaceBase(eglCore, imageReader.getSurface(), false);

            offScreenSource = new BitmapTextureFilter();
            offScreenSource.setBitmap(bitmap);

            // The size filter ends the chain at the bitmap's dimensions.
            int[] sizes = {width, height};
            RenderSizeFilter sizeFilter = new RenderSizeFilter(sizes);

            offScreenSource.addTarget(beautyFilter);
            beautyFilter.addTarget(sizeFilter);

            return true;
        } catch (Exception e) {
            MDLog.printErrStackTrace("off-screen", e);
            // Only the handler thread is stopped on failure; the lock and condition are kept.
            handlerThread.quitSafely();
        }
        return false;
    }

    private void readImage(ImageReader imageReader) {
        Log.i("off-screen", "imageAvaiableListener is called, thread:" + Thread.currentThread().getName());
        // Local copies are used because releaseOffScreen nulls these fields; after release the
        // method returns without reading.
        ReentrantLock lock = this.lock;
        Condition frameReady = this.frameReady;
        if (lock == null)
            return;
        try {
            lock.lock();

            Image image = imageReader.acquireLatestImage();
            Image.Plane planes = image.getPlanes()[0];
            ByteBuffer buffer = planes.getBuffer();

            // Copies each row without its padding. With width 100, pixelStride 4 and rowStride
            // 416, strideSkip is 16. Row 2 then starts reading at 32 + 800 = 832, which is 2 ×
            // 416.
            byte[] dst = new byte[image.getWidth() * image.getHeight() * 4];
            int srcPos = 0, dstPos = 0, pixelStride = planes.getPixelStride();
            int strideSkip = planes.getRowStride() - pixelStride * image.getWidth();
            for (int row = 0; row < image.getHeight(); row++) {
                ((Buffer) buffer).position(srcPos + dstPos);
                buffer.get(dst, dstPos, image.getWidth() * 4);
                dstPos += image.getWidth() * 4;
                srcPos += strideSkip;
            }

            // Set while holding the lock, then all waiters are woken so getOffScreenBitmap can
            // return it.
            offScreenBitmap = toBitmap(image.getWidth(), image.getHeight(), dst);
            frameReady.signalAll();
            image.close();
        } catch (Exception e) {
            MDLog.printErrStackTrace("off-screen", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Packs RGBA bytes into ARGB ints; the bytes 10, 20, 30, 255 become 0xFF0A141E.
     */
    private Bitmap toBitmap(int width, int height, byte[] buffer) {
        int[] bits = new int[buffer.length / 4];
        for (int index = 0, pixel = 0; pixel < bits.length; pixel++) {
            int red = buffer[index++] & 0xFF;
            int green = buffer[index++] & 0xFF;
            int blue = buffer[index++] & 0xFF;
            int alpha = buffer[index++] & 0xFF;
            int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
            bits[pixel] = color;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(bits, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 将bitmap放入到离屏合成中  使用当前美颜参数进行合成
     */
    @Override
    public void process() {
        try {
            // Reset first so getOffScreenBitmap waits for this frame instead of returning an
            // earlier one.
            offScreenBitmap = null;
            offScreenFailed = false;
            MDLog.i("off-screen", "process is called");
            if (beautyFilter != null && mmcvInfo != null) {
                MDLog.i("off-screen", "processFilter.setMMCVInfo");
                beautyFilter.setMMCVInfo(mmcvInfo);
            }
            // Binds the reader-backed surface on the calling thread so the drawing below lands in
            // it.
            eglSurface.makeCurrent();
            GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            // Reports the bitmap's size as the source dimensions for the texture pass.
            project.android.imageprocessing.d.a_2 source = new project.android.imageprocessing.d.a_2() {
                @Override
                public int getWidth() {
                    return PhotoProcessor.this.bitmap.getWidth();
                }

                @Override
                public int getHeight() {
                    return PhotoProcessor.this.bitmap.getHeight();
                }
            };
            offScreenSource.newTextureReady(0, source, true);
            // Presents the frame to the ImageReader, which then calls readImage on the handler
            // thread.
            eglSurface.swapBuffers();
        } catch (Exception e) {
            MDLog.printErrStackTrace("off-screen", e);
            // Marks the failure and wakes any waiter, so getOffScreenBitmap returns null instead
            // of blocking.
            offScreenFailed = true;
            if (lock != null) {
                lock.lock();
                try {
                    frameReady.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * 获取 合成后的 bitmap
     */
    @Override
    public Bitmap getOffScreenBitmap() {
        // This blocks until readImage has stored a bitmap for the latest process() call. It
        // returns null if that call failed or the wait is interrupted.
        lock.lock();
        try {
            while (offScreenBitmap == null && !offScreenFailed) {
                frameReady.await();
            }
            return offScreenBitmap;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 释放 功能
     */
    @Override
    public void releaseOffScreen() {
        MDLog.i("off-screen", "releaseOffScreen is called");
        // The surface is released before the EGL core it was created from.
        eglSurface.release();
        eglCore.release();
        imageReader.close();
        handlerThread.quitSafely();
        offScreenHandler = null;
        // With the lock nulled, a readImage callback that comes in late returns at once.
        lock = null;
        frameReady = null;

        // Then frees the state shared with the on-screen path, including the bitmap.
        release();
    }

    /**
     * 设置模型路径
     */
    @Override
    public void setModelPaths(List<String> modelPaths) {
        // Read on the next detection pass while the models are not yet loaded; the first two
        // entries go to LoadModel, and a list with a single path loads nothing.
        this.modelPaths = modelPaths;
    }

    private void releaseInReaderThread() {
        MDLog.i("ImageProcess", "releaseInReaderThread release ");
        // Detaches the chain built in init before the pipeline is released.
        if (beautyFilter != null)
            beautyFilter.clearTarget();
        if (imageSource != null)
            imageSource.clearTarget();
        if (filterSource != null)
            filterSource.destroy();

        if (pipeline != null)
            pipeline.releaseRender();
    }

    /**
     * Pausing and restarting rendering makes the next frame redraw with the updated detection
     * data; the beauty values are then recorded for the photo log.
     */
    private void updateMMCVInfo(FrameResult mmcvInfo) {
        if (beautyFilter != null) {
            MDLog.i("EditProcess", "Image updateMMcvinfo rending image !!!!!!!!!!");
            if (pipeline != null) {
                pipeline.pauseRender();
                pipeline.startRender();
            }

            if (glView != null)
                glView.a();
        }

        PhotoLogCache.getInstance().setPhotoBeautyBigeye(bigEye);
        PhotoLogCache.getInstance().setPhotoBeautyThinface(thinFace);
        PhotoLogCache.getInstance().setPhotoBeautySkinsmooth(skinSmooth);
        PhotoLogCache.getInstance().setPhotoBeautySkinwhiten(skinWhiten);
        PhotoLogCache.getInstance().setPhotoBeautyBodythin(bodyThin);
        PhotoLogCache.getInstance().setPhotoBeautyLegLenght(legLength);
    }

    private void refreshPreview() {
        // Runs detection with segmentation enabled. If the last pass found no face, detectCount is
        // nonzero and updateMMCVInfo was not reached, so a render is requested here.
        needRender = true;
        updateBigEyeAndThin(bigEye, thinFace);

        if (detectCount != 0 && glView != null)
            glView.a();
    }

    /**
     * Null or empty means the model files are looked up from ResManager on the next detection
     * pass.
     */
    private List<String> modelPaths;
    /**
     * Stays false until LoadModel succeeds, so loading is retried on every detection pass.
     */
    private boolean modelLoaded = false;
    /**************************离屏合成 end **********************************/
}
