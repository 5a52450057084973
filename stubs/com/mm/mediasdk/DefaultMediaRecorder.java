// Stand-in for the camera/GL media SDK's recorder (com.mm.mediasdk.DefaultMediaRecorder). There is
// no camera here: the "camera" sees one still image, the file named by the system property
// zao.camera_image, or else a drawn face (a skin-coloured oval on a light background). While the
// preview runs, every frame of that image goes through the face detector and reaches the added
// frame listeners (and the frame source's listener); takePhoto writes the image to the given path in
// the capture format that BitmapPrivateProtocolUtil reads.
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.vision.FrameResult;
import com.mm.mediasdk.config.ModelConfig;
import com.mm.mediasdk.filter.config.FilterConfig;
import com.mm.mediasdk.filter.listener.FrameListener;
import com.mm.mediasdk.filter.output.MediaOutput;
import com.momocv.MMFrame;
import com.momocv.videoprocessor.VideoInfo;
import com.momocv.videoprocessor.VideoParams;
import com.momocv.videoprocessor.VideoProcessor;
import com.talvetra.moment.callback.MomentCallbacks;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMediaRecorder implements MediaRecorder {
    private static final long FRAME_INTERVAL_MS = 66;

    private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean previewing;
    private volatile Thread frameThread;
    private boolean prepared;
    private volatile FrameListener sourceListener;
    private MomentCallbacks.StartCallback startCallback;

    private final FrameSource frameSource = new FrameSource() {
        @Override
        public void setFrameListener(FrameListener listener) {
            sourceListener = listener;
        }
    };

    private final FilterController filterController = new FilterController() {
        @Override
        public void addFilter(FilterConfig filter) {
            addListener(filter);
        }

        @Override
        public void removeFilter(FilterConfig filter) {
            listeners.remove(filter);
        }
    };

    private final OutputManager outputManager = new OutputManager() {
        @Override
        public void addOutput(MediaOutput output) {
            addListener(output);
        }

        @Override
        public void removeOutput(MediaOutput output) {
            listeners.remove(output);
        }
    };

    private final FilterManager filterManager = new FilterManager() {
        @Override
        public <T> T getFilterGroup() {
            return null;
        }
    };

    private void addListener(Object o) {
        if (o instanceof FrameListener && !listeners.contains(o)) {
            listeners.add((FrameListener) o);
        }
    }

    /** The image the stand-in camera sees. */
    static Bitmap cameraImage() {
        String path = System.getProperty("zao.camera_image");
        if (path != null && !path.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(235, 240, 245));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawOval(230, 440, 490, 800, paint);
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawCircle(310, 580, 18, paint);
        canvas.drawCircle(410, 580, 18, paint);
        canvas.drawRect(320, 700, 400, 715, paint);
        return bitmap;
    }

    @Override
    public boolean prepare(Activity activity, ModelConfig config) {
        prepared = activity != null;
        return prepared;
    }

    @Override
    public boolean init(Activity activity, ModelConfig config) {
        return prepare(activity, config);
    }

    @Override
    public void setConfig(RecorderConfig recorderConfig) {
    }

    @Override
    public void setStartCallback(MomentCallbacks.StartCallback callback) {
        startCallback = callback;
    }

    @Override
    public FrameSource getFrameSource() {
        return frameSource;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    @Override
    public void setOffsetX(float offset) {
    }

    @Override
    public void setOffsetY(float offset) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setRotation(float rotation) {
    }

    @Override
    public void pause() {
        stopPreview();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setDisplaySize(int width, int height) {
    }

    @Override
    public void setVisualSize(int width, int height) {
    }

    @Override
    public void setFilters(List<?> filters) {
    }

    @Override
    public void setOptionEnabled(boolean enabled) {
    }

    @Override
    public void setMirror(boolean mirror) {
    }

    @Override
    public synchronized void startPreview() {
        if (!prepared || previewing) {
            return;
        }
        previewing = true;
        Thread thread = new Thread(this::deliverFrames, "stand-in-camera");
        thread.setDaemon(true);
        frameThread = thread;
        thread.start();
        if (startCallback != null) {
            startCallback.onStart();
        }
    }

    private void deliverFrames() {
        Bitmap image = cameraImage();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = toNv21(image);
        // Unlike the SDK's recorder, which delivers live camera frames, this stub converts one
        // still image to NV21 once before the loop. Only its luminance plane is real: every chroma
        // byte is 128, so the image is grey. The listeners get that same frame about every 66 ms
        // until stopPreview.
        VideoProcessor detector = new VideoProcessor();
        detector.LoadModel("fd", "fa");
        while (previewing) {
            MMFrame frame = new MMFrame();
            frame.width_ = width;
            frame.height_ = height;
            frame.step_ = width;
            frame.format_ = 17; // NV21
            frame.data_ptr_ = nv21;
            frame.data_len_ = nv21.length;
            VideoInfo info = new VideoInfo();
            detector.ProcessFrame(frame, new VideoParams(), info);
            FrameResult result = new FrameResult();
            result.frameIndex = width;
            result.detectIndex = height;
            result.data = nv21.clone();
            result.videoInfo = info;
            result.refreshFaces();
            result.setReady(true);
            for (FrameListener listener : listeners) {
                listener.onFrame(result);
            }
            FrameListener source = sourceListener;
            if (source != null) {
                source.onFrame(result);
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        detector.Release();
    }

    private static byte[] toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] out = new byte[width * height * 3 / 2];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int y = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            out[i] = (byte) y;
        }
        for (int i = width * height; i < out.length; i++) {
            out[i] = (byte) 128;
        }
        return out;
    }

    @Override
    public synchronized void stopPreview() {
        previewing = false;
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public OutputManager getOutputManager() {
        return outputManager;
    }

    @Override
    public FilterManager getFilterManager() {
        return filterManager;
    }

    @Override
    public void setBigEye(float value) {
    }

    @Override
    public void setThinFace(float value) {
    }

    @Override
    public void setFaceThin(float value) {
    }

    @Override
    public void setSkinWhite(float value) {
    }

    @Override
    public void setSkinSmooth(float value) {
    }

    @Override
    public void setSkinLight(float value) {
    }

    @Override
    public void setFilterIntensity(float value) {
    }

    /** Writes what the camera sees to outputPath; the callback gets no error when that worked. */
    @Override
    public void takePhoto(String outputPath, MomentCallbacks.IntErrorCallback callback) {
        Exception error = null;
        try {
            BitmapPrivateProtocolUtil.saveBitmap(cameraImage(), outputPath);
        } catch (Exception e) {
            error = e;
        }
        callback.onFailure(error == null ? 0 : -1, error);
    }

    @Override
    public void reset() {
        stopPreview();
    }

    @Override
    public void release() {
        stopPreview();
        listeners.clear();
        prepared = false;
    }
}
