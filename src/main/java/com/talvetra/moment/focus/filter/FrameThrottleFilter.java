/*
 * Rate-limits focus work. Among face frames, it passes one and vetoes the next 99. Among
 * consecutive faceless frames, it passes only every 100th. A face frame restarts the faceless
 * count.
 */
package com.talvetra.moment.focus.filter;

import com.core.glcore.vision.FrameResult;

public class FrameThrottleFilter implements FrameFilter {

    private int frameCount = 0;
    private int keyFrameInterval = 100;
    private int skipLimit = 100;
    private int skipCount = 0;

    @Override
    public boolean accept(FrameResult frame) {
        if (frame.getFaceCount() > 0) {
            if (frameCount % keyFrameInterval == 0) {
                frameCount = 1;
                skipCount = 0;
                return false;
            } else {
                frameCount++;
                skipCount = 0;
            }
        } else {
            skipCount++;
            if (skipCount == skipLimit) {
                skipCount = 0;
                return false;
            }
        }
        return true;
    }
}
