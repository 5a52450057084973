/*
 * Declares the callback interfaces that the recorder and its engine use to report lifecycle
 * events, progress, errors, frames, sizes and on/off state back to callers. Each interface is a
 * nested type, so callers implement only the ones they need. MomentRecorder keeps the caller's
 * instances in fields and hands them to its engine. Several interfaces declare no methods.
 */
package com.talvetra.moment.callback;

import android.graphics.Bitmap;

import com.core.glcore.settings.EncodedFrame;
import com.core.glcore.vision.FrameResult;

public class MomentCallbacks {

    public interface LifecycleCallback {

        void onOpen();
        void onClose();
    }

    public interface ProgressCallback {

        void onFinish();

        void onProgress(float progress);
    }

    public interface DoneCallback {

        void onDone();
    }

    public interface PrepareCallback {

        void onPrepared();
    }

    public interface IntErrorCallback {

        void onFailure(int errCode, Exception e);
    }

    public interface ErrorDetailCallback {
        void onErrorCallback(int eventCode, int extra,String msg);
    }

    public interface ErrorCallback {
        void onError(int what, String msg);
    }

    public interface StateCallback {

        void onReady();

        void onStateChanged(int state);

        /**
         * Delivers a ResultInfo carrying an index, a label and a score.
         */
        void onResult(ResultInfo resultInfo);
    }

    public interface TimelineCallback {
        void onBegin();

        void onEnd();

        void onTimeFloat(float time);

        void onTimeLong(long time);
    }

    public interface BitmapCallback {
        /**
         * Carries either the produced bitmap or the exception that prevented it.
         */
        void onBitmap(Bitmap bitmap, Exception e);
    }

    public interface PlaceholderCallback {

    }

    public interface SentinelCallback {

    }

    public interface StartCallback {

        void onStart();
    }

    public interface InfoCallback {
        void onInfo(int i, String msg);
    }

    public interface IndexCallback {
    }

    public interface FrameDataCallback {
        void onFrame(EncodedFrame encodedFrame);
    }

    public interface DataCallback {
        void onData(byte[] bytes);

        void onIndex(int i);
    }

    public interface RecorderReadyCallback {

        // The recorder (a MomentRecorder) as Object: the recorder engine is not part of this build.
        void onRecorderReady(Object recorder, int surfaceTexture, int frameBufferObject);
    }

    public interface SizeCallback {
        void onSizeChanged(int w, int h);
    }

    public interface StopCallback {
        void onStop();
    }

    public interface FrameProcessor {

        /**
         * Unlike the other interfaces here, this one returns a value: it turns a raw frame buffer
         * into a detection result.
         */
        FrameResult process(byte[] data);
    }

    public interface ReservedCallback {
    }

    public interface BoolCallback {

        void onBool(boolean success);
    }

    public interface ToggleCallback {

        void onEnabled(boolean param);
    }
}
