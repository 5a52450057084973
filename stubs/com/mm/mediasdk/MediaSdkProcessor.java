// Stand-in for the camera/GL media SDK (com.mm.mediasdk.MediaSdkProcessor): the photo beauty
// processor that MediaSdk.createPhotoProcessor gives. Two ways of use: off screen (setInputBitmap,
// process, getOutputBitmap) and on a view (start/prepare with an output path, then setViewport or
// process(..) renders, saves to that path and tells the ProcessListener).
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;

import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;

public interface MediaSdkProcessor {

    interface ProcessListener {
        void onProcessCompleted(String path);

        void onProcessFailed();
    }

    void setModelPaths(List<String> paths);

    boolean setInputBitmap(Bitmap bitmap);

    void setFilterIntensity(float intensity);

    void process();

    Bitmap getOutputBitmap();

    void release();

    RecorderConfig getConfig();

    void setConfig(RecorderConfig config);

    void start(Context context, Bitmap bitmap, FastImageGLTextureView view, String outputPath);

    void prepare(Context context, Bitmap bitmap, FastImageGLTextureView view, String outputPath);

    void setProcessListener(ProcessListener listener);

    void setStrength(float strength);

    float getRotation();

    void setRotation(float rotation);

    void setViewport(Bitmap background, Bitmap mask, int width, int height);

    void setExpressionThreshold(float threshold);

    void setIntensity(float intensity);

    void process(Bitmap background, Bitmap mask, int width, int height);
}
