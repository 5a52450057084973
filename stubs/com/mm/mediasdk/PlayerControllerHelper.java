// Stand-in for the camera/GL media SDK (com.mm.mediasdk.PlayerControllerHelper): the video
// transcoder MediaSdk.createProcessorFactory gives (the app compresses videos with it).
package com.mm.mediasdk;

import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.mediautils.config.EffectsConfig;

public interface PlayerControllerHelper {

    interface ErrorListener {
        void onError(int what, int errorCode, String msg);
    }

    void setVideoParams(int width, int height, int frameRate, int bitrate, boolean hardware);

    void setAudioParams(int sampleRate, int channels, int bitsPerSample, int bitrate);

    void setSyncMode(boolean sync);

    void setProgressCallback(MomentCallbacks.ProgressCallback callback);

    void setErrorListener(ErrorListener listener);

    boolean prepare(String sourcePath, String musicPath, long startMs, long endMs, int volume, int rotation);

    void setEffectsConfig(EffectsConfig config);

    void start(String outputPath);

    void release();
}
