// Stand-in for the camera/GL media SDK (com.mm.mediasdk.filter.listener.FrameListener): receives
// each camera frame with its face detection result. The app hands it to the recorder both as a
// filter and as an output. Callers override onFrame, or onFrameResult (the verification screen's name
// for the same call).
package com.mm.mediasdk.filter.listener;

import com.core.glcore.vision.FrameResult;
import com.mm.mediasdk.filter.config.FilterConfig;
import com.mm.mediasdk.filter.output.MediaOutput;

public interface FrameListener extends FilterConfig, MediaOutput {
    default void onFrame(FrameResult result) {
        onFrameResult(result);
    }

    default void onFrameResult(FrameResult result) {
    }
}
