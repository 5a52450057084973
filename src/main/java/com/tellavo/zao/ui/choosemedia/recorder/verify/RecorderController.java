/*
 * Drives a camera recorder preview on a surface. attach() registers for surface callbacks, and
 * start() prepares the recorder with face-detection models. The preview begins once the surface is
 * sized, and setupPreview adds the surface's output, the stored beauty settings and a colour blend
 * filter. pause() stops the preview and removes that output, and release() tears the recorder
 * down.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import com.core.glcore.settings.CameraConfig;
import com.core.glcore.settings.Size2;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderModelManager;
import com.tellavo.zao.ui.choosemedia.recorder.verify.filter.BlendFilterGroup;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.mediasdk.MediaRecorder;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.config.ModelConfig;

import project.android.imageprocessing.b.l;

public class RecorderController implements SurfaceHolder.Callback {

    private RecorderSurface surface;
    /**
     * pendingChange is set on surfaceCreated and consumed by the next surfaceChanged; surfaceReady
     * gates setupPreview.
     */
    private boolean pendingChange = false;
    private boolean surfaceReady = false;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    protected Activity activity;

    public RecorderController() {
        mediaRecorder = MediaSdk.createEditorFactory();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        pendingChange = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Only the first size change after creation binds the holder and size and starts the
        // preview; later changes on the same surface are ignored.
        if(pendingChange) {
            surfaceReady = true;
            mediaRecorder.setPreviewDisplay(surfaceHolder);
            mediaRecorder.setVisualSize(width, height);
            pendingChange = false;
            setupPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = null;
        surfaceReady = false;
    }

    /**
     * Must be called before start(), which returns false while no activity is attached.
     */
    public void attach(Activity activity, RecorderSurface surface) {
        surface.getSurfaceHolder().addCallback(this);
        this.activity = activity;
        this.surface = surface;
    }

    public boolean start() {
        if(activity == null) {
            return false;
        }
        // The model config carries the 1280x720 camera config and the face model paths, and
        // prepare's result becomes start()'s result.
        ModelConfig modelConfig = buildModelConfig();
        mediaRecorder.setConfig(RecorderConfig.getDefault());
        return mediaRecorder.prepare(activity, modelConfig);
    }

    private ModelConfig buildModelConfig() {
        ModelConfig modelConfig;
        ModelConfig.Builder builder = new ModelConfig.Builder(buildCameraConfig());
        builder.setEnabled(true)
                .setPath(RecorderModelManager.INSTANCE.getFaceDetectModelPath())
                .setLabel(RecorderModelManager.INSTANCE.getFaceModelPath());
        modelConfig = builder.build();
        return modelConfig;
    }

    /**
     * Does nothing until a sized surface exists, so a resume() before surfaceChanged has no effect
     * and the surface callback starts the preview later.
     */
    public void setupPreview() {
        if(!surfaceReady) {
            return;
        }
        mediaRecorder.startPreview();
        mediaRecorder.setMirror(false);
        applyBeautyParams();
        // pause() removes this same output.
        mediaRecorder.getOutputManager().addOutput(surface.getMediaOutput());
        // 滤镜
        Bitmap filterImage = BitmapFactory.decodeResource(AppDirs.getApplication().getResources(), R.mipmap.ic_verify_filter_color);
        l filterGroup = mediaRecorder.getFilterManager().getFilterGroup();
        // The blend filter is attached only when the filter manager returns a group.
        if(filterGroup != null) {
            filterGroup.b(new BlendFilterGroup(filterImage));
        }
    }

    private void applyBeautyParams() {
        // Each setting is read from app storage with a fallback, e.g. big eye 0.1 and skin
        // smoothing 0.15 when nothing is stored.
        float eye = KvStorage.getAppFloat("big_eye", 0.1f);
        mediaRecorder.setBigEye(eye);

        // 瘦脸
        float face = KvStorage.getAppFloat("face_thin", 0.0f);
        mediaRecorder.setFaceThin(face);
        // 美白
        float skin = KvStorage.getAppFloat("skin", 0.15f);
        mediaRecorder.setSkinSmooth(skin);
        float skinLight = KvStorage.getAppFloat("skin_light", 0.15f);
        mediaRecorder.setSkinLight(skinLight);

        float filterIntensity = KvStorage.getAppFloat("filter_intensity", 0.5f);
        mediaRecorder.setFilterIntensity(filterIntensity);
    }

    /**
     * Pending main-thread tasks are cancelled under this instance's hash-code key from getKey().
     */
    public void release() {
        activity = null;
        mediaRecorder.release();
        MainThreadExecutor.cancelAll(getKey());
    }

    protected Object getKey() {
        return hashCode();
    }

    /**
     * onPrepare is an empty hook for subclasses, run before the preview restarts.
     */
    public void resume() {
        onPrepare();
        setupPreview();
    }

    public void onPrepare() {

    }

    public void pause() {
        mediaRecorder.stopPreview();
        mediaRecorder.getOutputManager().removeOutput(surface.getMediaOutput());
    }

    public void onRelease() {

    }

    /**
     * Preview and crop share one 1280x720 size, with a key frame interval of 1.
     */
    public CameraConfig buildCameraConfig() {
        CameraConfig cameraConfig = CameraConfig.createDefault();
        cameraConfig.setKeyFrameInterval(1);
        Size2 size2 = new Size2(1280, 720);
        cameraConfig.setCropSize(size2);
        cameraConfig.setPreviewSize(size2);
        return cameraConfig;
    }
}
