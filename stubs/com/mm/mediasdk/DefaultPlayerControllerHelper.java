// Stand-in for the camera/GL media SDK's transcoder (com.mm.mediasdk.DefaultPlayerControllerHelper,
// native codecs). It re-encodes nothing: start copies the prepared source to the output path on its
// own thread, reporting progress 0.5 and 1 and then finish; a source that is missing fails prepare,
// a copy that fails reports an error (what 1, code -1).
package com.mm.mediasdk;

import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.mediautils.config.EffectsConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DefaultPlayerControllerHelper implements PlayerControllerHelper {

    private String sourcePath;
    private MomentCallbacks.ProgressCallback progressCallback;
    private ErrorListener errorListener;
    private volatile boolean released;

    @Override
    public void setVideoParams(int width, int height, int frameRate, int bitrate, boolean hardware) {
    }

    @Override
    public void setAudioParams(int sampleRate, int channels, int bitsPerSample, int bitrate) {
    }

    @Override
    public void setSyncMode(boolean sync) {
    }

    @Override
    public void setProgressCallback(MomentCallbacks.ProgressCallback callback) {
        progressCallback = callback;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public boolean prepare(String sourcePath, String musicPath, long startMs, long endMs, int volume, int rotation) {
        this.sourcePath = sourcePath;
        return sourcePath != null && new File(sourcePath).isFile();
    }

    @Override
    public void setEffectsConfig(EffectsConfig config) {
    }

    @Override
    public void start(final String outputPath) {
        final MomentCallbacks.ProgressCallback progress = progressCallback;
        final ErrorListener errors = errorListener;
        new Thread(() -> {
            try {
                if (progress != null) {
                    progress.onProgress(0.5f);
                }
                // The output is a plain byte copy of the source, so the video, audio, sync and
                // effects settings given earlier have no effect here, unlike the SDK's
                // native-codec transcoder.
                Files.copy(new File(sourcePath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (released) {
                    return;
                }
                if (progress != null) {
                    progress.onProgress(1f);
                    progress.onFinish();
                }
            } catch (Exception e) {
                if (!released && errors != null) {
                    errors.onError(1, -1, String.valueOf(e.getMessage()));
                }
            }
        }, "transcoder-stand-in").start();
    }

    @Override
    public void release() {
        released = true;
    }
}
