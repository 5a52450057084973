/*
 * Gives the recorder presenter its preview surface and filter config, and receives capture errors.
 */
package com.tellavo.zao.ui.choosemedia.recorder;

import android.view.SurfaceHolder;

import com.mm.mediasdk.filter.config.FilterConfig;

public interface RecorderView {

    void onRecordError(String path, Exception exception);

    SurfaceHolder getSurfaceHolder();

    FilterConfig getCameraConfig();
}
