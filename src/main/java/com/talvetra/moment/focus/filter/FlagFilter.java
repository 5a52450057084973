/*
 * Vetoes every frame while enabled is true and none while it is false, its initial value.
 */
package com.talvetra.moment.focus.filter;

import com.core.glcore.vision.FrameResult;

public class FlagFilter implements FrameFilter {

    private boolean enabled = false;

    @Override
    public boolean accept(FrameResult frame) {
        return enabled;
    }
}
