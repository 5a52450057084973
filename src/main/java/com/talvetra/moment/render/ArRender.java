/*
 * Renders from an ArCameraInput created in initFilters and sends every AR frame and session that
 * input reports to updateFrameInfo2, which passes them on when the input filter handles ARCore
 * data. The render size can arrive before or after initFilters: whichever call runs with both the
 * input and a size present applies the size and installs the frame callback.
 */
package com.talvetra.moment.render;

import com.core.glcore.settings.Size2;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.moment.filter.ArCameraInput;

public class ArRender extends ImageRender {
    ArCameraInput arFilter;
    private Size2 renderSize;

    @Override
    public void setRenderSize(Size2 renderSize) {
        this.renderSize = renderSize;
        // Before initFilters the input does not exist yet, so the size is only stored for
        // initFilters to apply.
        if (arFilter != null) {
            arFilter.setRenderSize(renderSize.getWidth(), renderSize.getHeight());
            attachFrameListener(new ArCameraInput.FrameCallback() {
                @Override
                public void onFrame(Frame frame, Session session) {
                    updateFrameInfo2(frame, session);
                }
            });
        }
        super.setRenderSize(renderSize);
    }

    @Override
    protected void initFilters() {
        if (arFilter == null) {
            arFilter = new ArCameraInput();
        }
        if (renderSize != null) {
            arFilter.setRenderSize(renderSize.getWidth(), renderSize.getHeight());
            attachFrameListener(new ArCameraInput.FrameCallback() {
                @Override
                public void onFrame(Frame frame, Session session) {
                    updateFrameInfo2(frame, session);
                }
            });
        }
        setSource(arFilter);
    }

    /**
     * setRenderSize must have run first, since renderSize is read without a null check.
     */
    public void updateFrame(Session session, int rotation) {
        if (arFilter != null) {
            arFilter.updateSession(session, renderSize.getWidth(), renderSize.getHeight(), rotation);
        }
    }

    private void attachFrameListener(ArCameraInput.FrameCallback listener) {
        if (arFilter != null) {
            arFilter.setFrameCallback(listener);
        }
    }
}
