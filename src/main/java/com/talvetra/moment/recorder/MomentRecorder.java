/*
 * Wraps a RecorderEngine behind setters that work before or after the engine exists. Most setters
 * keep their value in a field and forward it when an engine is present. prepare creates the
 * engine, CompatRecorderEngine below API 19 and ArRecorderEngine otherwise, and pushes the stored
 * settings into it before calling engine.prepare. The engine reports size changes back through
 * SizeListener, which resizes the weakly held SurfaceHolder on the main thread. The expected order
 * is setSurfaceHolder and prepare before attachSurface. release tears down callbacks and the
 * engine so a later prepare builds a new one.
 */
package com.talvetra.moment.recorder;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.core.glcore.camera.CameraSource;
import com.core.glcore.info.MediaInfoStore;
import com.core.glcore.settings.CameraConfig;
import com.core.glcore.settings.ResParameter;
import com.core.glcore.settings.Size2;
import com.galravan.mdlog.MDLog;
import com.google.ar.core.Session;
import com.talvetra.moment.ArRecorderEngine;
import com.talvetra.moment.CompatRecorderEngine;
import com.talvetra.moment.RecorderEngine;
import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.callback.SizeListener;
import com.talvetra.moment.meta.MomentMeta;

import java.lang.ref.WeakReference;
import java.util.List;

public class MomentRecorder implements SizeListener {

    private final String logTag = "MomoRecorder";

    /**
     * Null until prepare runs createEngine, and null again after release; methods other than
     * prepare and attachSurface check it before use.
     */
    RecorderEngine engine;
    
    /**
     * Guards engine creation and teardown in prepare and release, and is taken by several setters.
     * Java monitors are reentrant, so release can call those setters while holding it.
     */
    final Object lock = new Object();
    
    /**
     * Held weakly, so the recorder does not keep the view's holder alive. Once it is collected,
     * updateSurfaceSize logs and returns, and attachSurface throws.
     */
    WeakReference<SurfaceHolder> surfaceHolderRef;

    boolean flipped;

    public MomentRecorder() {
    }

    /**
     * Forwarded only to an existing engine and not remembered, so filters added before prepare are
     * not applied later.
     */
    public void addFilter(project.android.imageprocessing.b.b_2 filter) {
        if(engine != null) {
            engine.addFilter(filter);
        }
    }

    public void removeFilter(project.android.imageprocessing.b.b_2 filter) {
        if(engine != null) {
            engine.removeFilter(filter);
        }
    }

    private MomentCallbacks.ToggleCallback toggleCallback = null;

    /**
     * Stored under the lock as well as forwarded, so prepare can re-apply it to an engine created
     * afterwards.
     */
    public void setToggleCallback(MomentCallbacks.ToggleCallback callback) {
        synchronized (lock) {
            this.toggleCallback = callback;
            if(engine != null){
                engine.setToggleCallback(callback);
            }
        }
    }

    private MomentCallbacks.LifecycleCallback lifecycleCallback = null;

    public void setLifecycleCallback(MomentCallbacks.LifecycleCallback callback) {
        synchronized (lock) {
            this.lifecycleCallback = callback;
            if(engine != null){
                engine.setLifecycleCallback(callback);
            }
        }
    }

    private MomentCallbacks.RecorderReadyCallback readyCallback = null;
    private CameraSource.FrameListener frameListener;
    private MomentCallbacks.FrameDataCallback frameDataCallback;
    
    /**
     * One instance reused across prepare calls; applyRecordParams, configureSize and the prepare
     * callback all write into it.
     */
    private ResParameter videoParams = new ResParameter();

    /**
     * Builds an engine only when none exists, so repeated prepare calls keep the first engine and
     * the parameters it was built with.
     */
    public void createEngine(ResParameter videoParams) {
        if (engine == null) {
            if (Build.VERSION.SDK_INT < 19) {
                engine = new CompatRecorderEngine(videoParams);
            } else {
                engine = new ArRecorderEngine(videoParams,arEnabled,arSession,eglContext);
            }
            MDLog.i("RecoderUtils",videoParams.toString()+" isAR = "+arEnabled);
        }
    }

    private CameraConfig recordParams;

    /**
     * Stores the config, fills videoParams, creates the engine if needed and hands it every stored
     * callback and option before engine.prepare, so events raised during preparation already reach
     * them. It returns false when the engine reports failure or throws; the engine is kept either
     * way.
     */
    public boolean prepare(Context context, int mode, CameraConfig recordParams) {
        synchronized (lock) {
            this.recordParams = recordParams;
            applyRecordParams(recordParams);
            videoParams.isRecording = highQuality;
            createEngine(videoParams);
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            engine.setRecorder(this);
            engine.setToggleCallback(toggleCallback);
            engine.setLifecycleCallback(lifecycleCallback);
            engine.setFrameListener(frameListener);
            engine.setFrameDataCallback(frameDataCallback);
            engine.setReadyCallback(readyCallback);
            engine.setErrorCallback(errorCallback);
            engine.setMuted(muted);
            engine.setZoom(zoomLevel);
            engine.setBeauty(beautyLevel);
            engine.setScaleMode(scaleMode);
            engine.setFrontCamera(frontCamera);
            engine.setPrepareCallback(new MomentCallbacks.PrepareCallback() {
                @Override
                public void onPrepared() {
                    // Uses the config passed to this prepare call, not the field, and resets
                    // startOffset to its rotation once the engine reports it is prepared.
                    videoParams.startOffset = recordParams.getRotation();
                }
            });
            engine.setStateListener(stateListener);
            engine.setFailureCallback(failureCallback);
            engine.setStateCallback(stateCallback);
            engine.setFrameProcessor(frameProcessor);
            engine.setStopCallback(stopCallback);
            engine.setSecondaryStateCallback(secondaryStateCallback);
            engine.setStartCallback(startCallback);
            // Optional values are pushed only when set, so a null leaves the engine's own setting
            // untouched; faceBeauty is likewise pushed only when true.
            if (effectTag != null) {
                engine.setEffectTag(effectTag);
            }
            engine.setFlipped(flipped);
            engine.setDataListener(dataListener);
            engine.setStabilize(stabilize);
            engine.setStatsListener(statsListener);
            engine.setSizeListener(sizeListener);
            if (outputPath != null) {
                engine.setOutputPath(outputPath);
            }
            if(musicPath != null){
                engine.setMusicPath(musicPath);
            }
            if (effectNames != null) {
                engine.setEffectNames(effectNames);
            }
            if(faceBeauty){
                engine.setFaceBeauty(faceBeauty);
            }
            engine.setContext(context);

            // Any exception from engine.prepare is logged and turned into false; the synchronized
            // block still releases the lock.
            try {
                if (!engine.prepare(mode, recordParams)) {
                    MDLog.i("RecoderUtils", "Recoder prepare failed !!!");
                    return false;
                }
            } catch (Exception e) {
                MDLog.e("RecoderUtils",  "Record prepare failed ! ",e);
                return false;
            }
            MDLog.i("RecoderUtils",  "Recoder prepare success !!!");
        }
        return true;
    }

    /**
     * Created at construction; release nulls it, and prepare builds a new one.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Stores the size in fields and posts a runnable that reads them later on the main thread. If
     * a second call lands before the first runnable runs, both apply the newest size. An engine
     * report of 720 by 1280 ends in setFixedSize(720, 1280).
     */
    protected void updateSurfaceSize(int w, int h) {
        if (surfaceHolderRef == null)
            return;

        final SurfaceHolder holder = surfaceHolderRef.get();
        if (holder == null) {
            MDLog.e("RecoderUtils","UpdateSurfaceSize is failed because of the SurfaceHolder is null !!!");
            return;
        }
        surfaceHeight = h;
        surfaceWidth = w;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                holder.setFixedSize(surfaceWidth, surfaceHeight);
                MDLog.i("RecoderUtils","The recoder surface width = " + surfaceWidth + " height = " + surfaceHeight);
            }
        });
    }

    /**
     * Returns null when no engine exists.
     */
    public MomentMeta queryMetaInfo(MomentCallbacks.LifecycleCallback lifecycleCallback) {
        synchronized (lock) {
            if (engine != null) {
                return engine.queryMetaInfo(lifecycleCallback);
            }
        }
        return null;
    }

    /**
     * Copies the camera config into videoParams slot by slot as written here. configureSize later
     * overwrites the same two slots that receive the video width and height.
     */
    private void applyRecordParams(CameraConfig recordParams) {
        videoParams.numThreads = recordParams.getVideoSize().getWidth();
        videoParams.outputFormat = recordParams.getVideoSize().getHeight();
        videoParams.maxImageSize = recordParams.getFrameRate();
        videoParams.gopSize = recordParams.getQuality();
        videoParams.startOffset = recordParams.getRotation();
        videoParams.retryCount = recordParams.getMaxBitRate();
        videoParams.minFaceSize = recordParams.getMinBitRate();
        videoParams.maxTrack = recordParams.getAudioChannels();
        videoParams.levelIndex = recordParams.getAudioCodecProfile();
        videoParams.aspect = recordParams.getAspectRatio();
        videoParams.useFrontCamera = recordParams.isStabilization();

        videoParams.sampleRate = recordParams.getAudioSampleRate();
        videoParams.channelCount = recordParams.getEncoderBitRate();
        videoParams.audioFrameSize = recordParams.getMaxBufferSize();
    }

    /**
     * Passes the config stored by the last prepare; before prepare there is no engine and the call
     * does nothing.
     */
    public void setRecordMode(int type) {
        synchronized (lock) {
            if (engine != null) {
                engine.setRecordMode(type, recordParams);
            }
        }
    }

    public void setReadyCallback(MomentCallbacks.RecorderReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
        if (engine != null) {
            engine.setReadyCallback(readyCallback);
        }
    }

    private boolean muted = false;

    public void setMuted(boolean mute) {
        synchronized (lock) {
            muted = mute;
            if (engine != null) {
                engine.setMuted(mute);
            }
        }
    }


    private float zoomLevel;

    public void setZoom(float zoom) {
        zoomLevel = zoom;
        if (engine != null) {
            engine.setZoom(zoom);
        }
    }

    private boolean frontCamera = false;

    private float beautyLevel = 0;

    public void setBeauty(float beauty) {
        this.beautyLevel = beauty;
        if (engine != null) {
            engine.setBeauty(beauty);
        }
    }

    private int scaleMode = 1;

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
        if (engine != null) {
            engine.setScaleMode(mode);
        }
    }

    /**
     * Reached from the engine, which receives this object through setRecorder in prepare.
     */
    @Override
    public void onSizeChanged(int w, int h) {
        updateSurfaceSize(w, h);
    }

    /**
     * Clears callbacks first, while the engine still exists, so the null values are also forwarded
     * to it. The engine is then detached from this recorder before being released and dropped.
     */
    public void release() {
        synchronized (lock) {
            clearCallbacks();
            if (engine != null) {
                // The cast selects the setRecorder overload that takes a SizeListener.
                engine.setRecorder((SizeListener) null);
                engine.release();
                engine = null;
            }
            if (surfaceHolderRef != null)
                surfaceHolderRef.clear();
            if (mainHandler != null)
                mainHandler = null;
        }
    }

    /**
     * Only these listeners are reset; the error, state, stop, start and other callbacks stored in
     * fields keep their values for the next prepare.
     */
    private void clearCallbacks() {
        setToggleCallback((MomentCallbacks.ToggleCallback)null);
        setLifecycleCallback((MomentCallbacks.LifecycleCallback)null);
        setReadyCallback((MomentCallbacks.RecorderReadyCallback)null);
        setPlaceholderCallback((MomentCallbacks.PlaceholderCallback)null);
        setFrameListener((CameraSource.FrameListener)null);
        setSentinelCallback((MomentCallbacks.SentinelCallback)null);
        setSentinelCallback((MomentCallbacks.SentinelCallback)null);
        setFrameDataCallback((MomentCallbacks.FrameDataCallback)null);
    }

    /**
     * False whenever no engine exists.
     */
    public boolean isRecording() {
        return engine != null && engine.isRecording();
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        synchronized (lock) {
            surfaceHolderRef = new WeakReference<SurfaceHolder>(holder);
        }
    }

    /**
     * Needs setSurfaceHolder and prepare first. Without an engine, setSurface throws
     * NullPointerException. The inner catch logs any failure and rethrows it. The outer catch uses
     * sneakyThrow so the checked "Invalid surfaceHolder" exception escapes without a throws
     * clause. The surface frame size is fed to configureSize, and its return value is ignored.
     */
    public void attachSurface() {
        try {
            synchronized (lock) {
                try {
                    if ((surfaceHolderRef == null) || (surfaceHolderRef.get() == null)) {
                        MDLog.i("RecoderUtils", "Invalid surfaceHolder of recoder !!!");
                        throw new Exception("Invalid surfaceHolder");
                    }

                    engine.setSurface(surfaceHolderRef.get().getSurface());

                    configureSize(surfaceHolderRef.get().getSurfaceFrame().width(), surfaceHolderRef.get().getSurfaceFrame().height());
                } catch (Throwable e) {
                    MDLog.printErrStackTrace("RecoderUtils", e);
                    throw e;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void setFrameListener(CameraSource.FrameListener frameListener) {
        synchronized (lock) {
            this.frameListener = frameListener;
            if (engine != null) {
                engine.setFrameListener(frameListener);
            }
        }
    }

    public void setFrameDataCallback(MomentCallbacks.FrameDataCallback frameDataCallback) {
        synchronized (lock) {
            this.frameDataCallback = frameDataCallback;
            if (engine != null) {
                engine.setFrameDataCallback(frameDataCallback);
            }
        }
    }

    /**
     * Writes the size into videoParams and returns the engine's output size, or null before
     * prepare.
     */
    public Size2 configureSize(int width, int height) {
        videoParams.numThreads = width;
        videoParams.outputFormat = height;
        if (engine != null) {
            return engine.getOutputSize();
        }
        return null;
    }

    private EGLContext eglContext;
    
    /**
     * Not stored, so it has effect only once an engine exists.
     */
    public void setMusicTrack(String path, boolean bZeroMode, int hostVolume, int headsetVolume, int dstSampleRate, int dstSampleFormat){
        if(engine != null){
            engine.setMusicTrack(path,bZeroMode,hostVolume,headsetVolume,dstSampleRate,dstSampleFormat);
        }

    }

    public void setFailureCallback(MomentCallbacks.IntErrorCallback failureCallback) {
        this.failureCallback = failureCallback;
        if(engine != null){
            engine.setFailureCallback(failureCallback);
        }
    }
    private MomentCallbacks.IntErrorCallback failureCallback = null;


    private MomentCallbacks.BoolCallback stateListener = null;
    private MomentCallbacks.StateCallback stateCallback = null;
    private MomentCallbacks.FrameProcessor frameProcessor = null;
    private MomentCallbacks.StopCallback stopCallback = null;
    private MomentCallbacks.StateCallback secondaryStateCallback = null;
    private MomentCallbacks.StartCallback startCallback = null;
    private MomentCallbacks.ErrorCallback errorCallback = null;

    private boolean stabilize = false;

    public void setStabilize(boolean stabilize){
        this.stabilize = stabilize;
        if(engine != null){
            engine.setStabilize(stabilize);
        }
    }

    boolean faceBeauty = false;

    public void setFaceBeauty(boolean faceBeauty) {
        this.faceBeauty = faceBeauty;
        if(engine != null){
            engine.setFaceBeauty(faceBeauty);
        }
    }

    /**
     * Forwards only; the highQuality field that prepare copies into videoParams.isRecording is
     * separate and not changed here.
     */
    public void setHighQuality(boolean high){
        if(engine != null){
            engine.setHighQuality(high);
        }
    }

    /**
     * Also records the mirror state in the shared MediaInfoStore, but only when an engine exists.
     */
    public void setMirrored(boolean mirrored){
        if(engine != null){
            engine.setMirrored(mirrored);
            MediaInfoStore.getInstance().getRecorderInfo().setMirrored(mirrored);
        }
    }

    public void setErrorCallback(MomentCallbacks.ErrorCallback callback) {
        errorCallback = callback;
        if(engine != null){
            engine.setErrorCallback(errorCallback);
        }
    }

    public void setTorch(boolean enable){
        if(engine != null){
            engine.setTorch(enable);
        }
    }

    public void setFlipped(boolean flipped){
        this.flipped = flipped;
        if(engine != null){
            engine.setFlipped(flipped);
        }
    }

    public void setStartCallback(MomentCallbacks.StartCallback callback) {
        startCallback = callback;
        if(engine != null){
            engine.setStartCallback(startCallback);
        }
    }
    List<String> effectNames;

    public void setEffectNames(List<String> names) {
        effectNames = names;
        if (engine != null) {
            engine.setEffectNames(names);
        }
    }

    String outputPath;
    String musicPath;
    String effectTag;
    public void setSentinelCallback(MomentCallbacks.SentinelCallback sentinelCallback){
        
    }

    public void setPlaceholderCallback(MomentCallbacks.PlaceholderCallback callback) {

    }

    /**
     * Copied into videoParams.isRecording at prepare; arEnabled, arSession and eglContext are
     * passed to ArRecorderEngine when it is created.
     */
    private boolean highQuality = false;
    private boolean arEnabled = false;
    private Session arSession = null;

    private FragmentRecorder.StatsListener statsListener = null;
    private MomentCallbacks.DataCallback dataListener;
    private MomentCallbacks.SizeCallback sizeListener;
}
