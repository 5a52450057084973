/*
 * Drives a camera preview and still capture through a MediaRecorder from MediaSdk. bind registers
 * this object on the view's surface holder. startCapture prepares the recorder with local filters
 * and face model paths. The first surfaceChanged after surfaceCreated attaches the display and
 * starts the preview with beauty values from KvStorage. takePhoto writes a timestamped file and
 * reports failures to the view on the main thread. release drops the activity and cancels posted
 * runnables, while destroy stops the preview.
 */
package com.tellavo.zao.ui.choosemedia.recorder.presenter;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.settings.CameraConfig;
import com.core.glcore.settings.Size2;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderView;
import com.tellavo.zao.ui.choosemedia.recorder.filter.FilterManager;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderModelManager;
import com.tellavo.zao.util.ViewUtils;
import com.talvetra.moment.callback.MomentCallbacks;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.mediasdk.MediaRecorder;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.config.ModelConfig;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 逻辑层
 */
public class RecorderPresenter implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by the first surfaceChanged after it, so only that call
     * attaches the display and starts the preview.
     */
    private boolean surfaceReady = false;
    private boolean previewReady = false;
    private MediaRecorder camera;
    protected Activity activity;
    private RecorderView recorderView;
    /**
     * Blocks a second takePhoto while one is pending; cleared in onFailure and in the catch block.
     */
    private boolean isStarting;
    private String outputPath;
    private boolean frontCamera = true;

    public RecorderPresenter() {
        this.camera = MediaSdk.createEditorFactory();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Example: surfaceCreated, then surfaceChanged with 1080×1920, sets the display size and
        // starts the preview; a later surfaceChanged does nothing because surfaceReady is already
        // false.
        if (surfaceReady) {
            previewReady = true;
            camera.setDisplay(holder);
            camera.setDisplaySize(width, height);
            surfaceReady = false;
            onPreviewReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing previewReady makes onPreviewReady a no-op until a new surface arrives.
        surfaceHolder = null;
        previewReady = false;
    }

    /**
     * 绑定
     */
    public void bind(Activity activity, RecorderView recorderView) {
        // recorderView must be non-null; onPreviewReady and stopPreview later read its camera
        // config.
        recorderView.getSurfaceHolder().addCallback(this);
        this.activity = activity;
        this.recorderView = recorderView;
    }

    public boolean startCapture() {
        // Returns false until bind has supplied an activity, and again after release clears it.
        if (activity == null) {
            return false;
        }
        ModelConfig modelConfig = buildRecordConfig();
        // Filters are scanned from disk on each call, so the list is empty if initSource has not
        // finished unpacking.
        camera.setFilters(FilterManager.loadLocalFilters());
        return camera.prepare(activity, modelConfig);
    }

    private ModelConfig buildRecordConfig() {
        ModelConfig.Builder builder = new ModelConfig.Builder(createCameraParams());
        builder.setEnabled(true)
                .setPath(RecorderModelManager.INSTANCE.getFaceDetectModelPath())
                .setLabel(RecorderModelManager.INSTANCE.getFaceModelPath());
        return builder.build();
    }

    public void onPreviewReady() {
        if (!previewReady) return;
        camera.startPreview();
        camera.setOptionEnabled(false);
        //剩下的参数都走sp来配置
        applyBeautyParams();
        // The view's filter config is added after the beauty values; stopPreview removes the same
        // object.
        camera.getFilterController().addFilter(recorderView.getCameraConfig());
    }

    private void applyBeautyParams() {
        // Each value falls back to its default when nothing is stored, e.g. 0.1 for big eye and 0
        // for face thinning.
        float bigEyeVal = KvStorage.getAppFloat("big_eye", 0.1f);
        camera.setBigEye(bigEyeVal);
        float faceVal = KvStorage.getAppFloat("face_thin", 0f);
        camera.setThinFace(faceVal);
        float skinWhite = KvStorage.getAppFloat("112_recorder_skin_val", 0.15f);
        camera.setSkinWhite(skinWhite);
        float skinVal = KvStorage.getAppFloat("skin_light", 0.15f);
        camera.setSkinLight(skinVal);
        float filterIntensity = KvStorage.getAppFloat("filter_intensity", 0.5f);
        camera.setFilterIntensity(filterIntensity);
    }

    public void takePhoto() {
        if (isStarting) return;
        if (camera != null) {
            outputPath = createOutputPath();
            if (TextUtils.isEmpty(outputPath)) {
                if (recorderView != null) {
                    recorderView.onRecordError(null, new IllegalStateException("没有找到SD卡，无法拍照"));
                }
                return;
            }
            isStarting = true;
            try {
                camera.takePhoto(outputPath, new MomentCallbacks.IntErrorCallback() {
                    @Override
                    public void onFailure(int errCode, Exception e) {
                        isStarting = false;
                        Exception error = e;
                        // With no exception and no output file, a FileNotFoundException is
                        // substituted so a missing file is still reported with an error object.
                        if (e == null && !new File(outputPath).exists()) {
                            error = new FileNotFoundException();
                        }
                        // The callback may arrive on any thread; off the main thread the report is
                        // posted under getTag so release can cancel it.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            if (recorderView != null) {
                                recorderView.onRecordError(outputPath, error);
                            }
                        } else {
                            final Exception finalError = error;
                            MainThreadExecutor.post(getTag(), new Runnable() {
                                @Override
                                public void run() {
                                    if (recorderView != null) {
                                        recorderView.onRecordError(outputPath, finalError);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // On a synchronous failure the flag is cleared, the view gets a null path, and a
                // failing reset is ignored.
                isStarting = false;
                if (recorderView != null) {
                    recorderView.onRecordError(null, e);
                }
                try {
                    camera.reset();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private String createOutputPath() {
        File dir = new File(AppDirs.getImageDir().getAbsolutePath());
        // Names the file by current milliseconds with a .png_ suffix, e.g. 12345.png_; the
        // directory is not created here.
        File output = new File(dir, System.currentTimeMillis() + ".png_");
        return output.getAbsolutePath();
    }

    /**
     * Flips between the front and back camera; the front one shows mirrored.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
        camera.setMirror(frontCamera);
    }

    protected Object getTag() {
        // The instance hash code keys posted runnables, so release cancels only this presenter's
        // ones.
        return hashCode();
    }

    public void release() {
        activity = null;
        camera.release();
        MainThreadExecutor.cancelAllRunnables(getTag());
    }

    public void destroy() {
        onStop();
        stopPreview();
    }

    private void stopPreview() {
        camera.stopPreview();
        camera.getFilterController().removeFilter(recorderView.getCameraConfig());
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public CameraConfig createCameraParams() {
        int screenWidth = ViewUtils.getScreenWidth();

        CameraConfig params = CameraConfig.createDefault();
        // Key frame interval is 1 unless key_recorder_back is stored as true, in which case it is
        // 0.
        params.setKeyFrameInterval(!KvStorage.getAppBoolean("key_recorder_back", false) ? 1 : 0);

        // Video and preview are square at screen width, e.g. 1080×1080 on a screen 1080 wide.
        Size2 videoSize = new Size2(screenWidth, screenWidth);
        params.setVideoSize(videoSize);
        params.setPreviewSize(videoSize);
        return params;
    }
}
