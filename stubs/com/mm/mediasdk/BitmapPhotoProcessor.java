// Stand-in for the camera/GL media SDK's photo processor (com.mm.mediasdk.PhotoProcessor; that class
// under src/main/java renders through GL and the vendor's image-processing filters, which do not run
// on this host, and stays out of the build). It applies no beauty filter: the output is the input
// image. On a view, rendering (setViewport or process with a size) saves the image as JPEG to the
// output path given to start/prepare and reports that path, or reports a failure.
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;

import java.io.FileOutputStream;
import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;

public class BitmapPhotoProcessor implements MediaSdkProcessor {

    private Bitmap input;
    private Bitmap output;
    private String outputPath;
    private RecorderConfig config;
    private ProcessListener listener;
    private float rotation;

    @Override
    public void setModelPaths(List<String> paths) {
    }

    @Override
    public boolean setInputBitmap(Bitmap bitmap) {
        input = bitmap != null && !bitmap.isRecycled() ? bitmap : null;
        return input != null;
    }

    @Override
    public void setFilterIntensity(float intensity) {
    }

    @Override
    public void process() {
        output = input == null ? null : input.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public Bitmap getOutputBitmap() {
        return output;
    }

    @Override
    public void release() {
        input = null;
        listener = null;
    }

    @Override
    public RecorderConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(RecorderConfig config) {
        this.config = config;
    }

    @Override
    public void start(Context context, Bitmap bitmap, FastImageGLTextureView view, String outputPath) {
        setInputBitmap(bitmap);
        this.outputPath = outputPath;
    }

    @Override
    public void prepare(Context context, Bitmap bitmap, FastImageGLTextureView view, String outputPath) {
        start(context, bitmap, view, outputPath);
    }

    @Override
    public void setProcessListener(ProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void setStrength(float strength) {
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setViewport(Bitmap background, Bitmap mask, int width, int height) {
        render();
    }

    @Override
    public void setExpressionThreshold(float threshold) {
    }

    @Override
    public void setIntensity(float intensity) {
    }

    @Override
    public void process(Bitmap background, Bitmap mask, int width, int height) {
        render();
    }

    /** Saves the image on a worker thread, as the SDK's GL thread does, and tells the listener. */
    private void render() {
        final Bitmap image = input;
        final String path = outputPath;
        final ProcessListener l = listener;
        new Thread(() -> {
            boolean ok = false;
            if (image != null && path != null) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    ok = image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception ignored) {
                    ok = false;
                }
            }
            if (l != null) {
                if (ok) {
                    l.onProcessCompleted(path);
                } else {
                    l.onProcessFailed();
                }
            }
        }, "photo-processor").start();
    }
}
