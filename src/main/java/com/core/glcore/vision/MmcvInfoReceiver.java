/*
 * Callback that is handed a FrameResult through setMMCVInfo.
 */
package com.core.glcore.vision;

public interface MmcvInfoReceiver {
    void setMMCVInfo(FrameResult result);

}
