/*
 * Veto hook for FocusController: returning true makes it skip the frame.
 */
package com.talvetra.moment.focus.filter;

import com.core.glcore.vision.FrameResult;

public interface FrameFilter {
    boolean accept(FrameResult frame);
}
