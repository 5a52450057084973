/*
 * Contract for a recording screen to expose the surface holder it draws on and its media output.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.view.SurfaceHolder;

import com.mm.mediasdk.filter.output.MediaOutput;

public interface RecorderSurface {

    //录制界面
    SurfaceHolder getSurfaceHolder();

    MediaOutput getMediaOutput();
}
