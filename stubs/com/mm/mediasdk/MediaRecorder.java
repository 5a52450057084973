// Stand-in for the camera/GL media SDK (com.mm.mediasdk.MediaRecorder): the camera recorder the
// capture and verification screens drive.
package com.mm.mediasdk;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.mm.mediasdk.config.ModelConfig;
import com.mm.mediasdk.filter.config.FilterConfig;
import com.mm.mediasdk.filter.listener.FrameListener;
import com.mm.mediasdk.filter.output.MediaOutput;
import com.talvetra.moment.callback.MomentCallbacks;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;

import java.util.List;

public interface MediaRecorder {

    interface FilterController {
        void addFilter(FilterConfig filter);

        void removeFilter(FilterConfig filter);
    }

    interface OutputManager {
        void addOutput(MediaOutput output);

        void removeOutput(MediaOutput output);
    }

    interface FrameSource {
        void setFrameListener(FrameListener listener);
    }

    interface FilterManager {
        /** The GL filter group of the preview; null where nothing renders. */
        <T> T getFilterGroup();
    }

    boolean prepare(Activity activity, ModelConfig config);

    boolean init(Activity activity, ModelConfig config);

    void setConfig(RecorderConfig recorderConfig);

    void setStartCallback(MomentCallbacks.StartCallback callback);

    FrameSource getFrameSource();

    void setSurfaceHolder(SurfaceHolder holder);

    void setOffsetX(float offset);

    void setOffsetY(float offset);

    void setScale(float scale);

    void setRotation(float rotation);

    void pause();

    void setDisplay(SurfaceHolder holder);

    void setPreviewDisplay(SurfaceHolder holder);

    void setDisplaySize(int width, int height);

    void setVisualSize(int width, int height);

    void setFilters(List<?> filters);

    void setOptionEnabled(boolean enabled);

    void setMirror(boolean mirror);

    void startPreview();

    void stopPreview();

    FilterController getFilterController();

    OutputManager getOutputManager();

    FilterManager getFilterManager();

    void setBigEye(float value);

    void setThinFace(float value);

    void setFaceThin(float value);

    void setSkinWhite(float value);

    void setSkinSmooth(float value);

    void setSkinLight(float value);

    void setFilterIntensity(float value);

    void takePhoto(String outputPath, MomentCallbacks.IntErrorCallback callback);

    void reset();

    void release();
}
