/*
 * Draws camera frames that arrive as separate Y and UV ByteBuffers through a filter graph built in
 * createFilters. The camera filter is the input source, and the base filter feeds both a
 * ConvertFilter, which drives the PreviewRenderer, and an output filter that getBitmap reads.
 * setBuffers hands over the planes that each drawFrame passes on before running the pipeline.
 * updateRenderSize sizes the output, preview, converter and camera filters.
 */
package com.talvetra.moment.render;

import android.graphics.Bitmap;

import com.core.glcore.settings.ResParameter;
import com.core.glcore.settings.Size2;
import com.talvetra.moment.filter.ConvertFilter;
import com.talvetra.moment.filter.PreviewRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FilterRender extends BaseRender {

    project.android.imageprocessing.a.b_2 outputFilter;

    PreviewRenderer previewFilter;

    public ByteBuffer yBuffer;
    public ByteBuffer uvBuffer;
    project.android.imageprocessing.d.c_2 cameraFilter;
    ConvertFilter sourceFilter;

    public FilterRender(ResParameter config) {
        super(config);
    }

    @Override
    protected void createFilters() {
        cameraFilter = new project.android.imageprocessing.d.d_2();
        previewFilter = new PreviewRenderer();
        sourceFilter = new ConvertFilter();
        baseFilter = new project.android.imageprocessing.b.b.f();
        outputFilter = new project.android.imageprocessing.a.b_2();
        outputFilter.a(true);
        inputSource = cameraFilter;
        baseFilter.addTarget(sourceFilter);
        baseFilter.addTarget(outputFilter);
        sourceFilter.addTarget(previewFilter);
    }

    public void setBuffers(ByteBuffer y, ByteBuffer uv) {
        yBuffer = y;
        uvBuffer = uv;
    }


    @Override
    protected void drawFrame() {
        if (pipeline != null) {
            // The Y and UV planes from setBuffers go to the camera filter before the pipeline
            // runs; until setBuffers is called both are null.
            if (cameraFilter != null) cameraFilter.a(yBuffer, uvBuffer);
            pipeline.a();
        }
        super.drawFrame();
    }

    @Override
    protected void renderPreview() {
        if (previewFilter != null) previewFilter.renderFrame();
    }

    @Override
    public void release() {
        // Base resources go first, then this class's preview, buffers and camera filter, each
        // nulled so a repeated release skips it.
        super.release();
        if (previewFilter != null) {
            previewFilter.destroy();
            previewFilter = null;
        }
        // The casts bind clear() to Buffer, so the call links even on runtimes where ByteBuffer
        // has no clear() override of its own; clear only resets position and limit.
        if (uvBuffer != null) {
            ((Buffer) uvBuffer).clear();
            uvBuffer = null;
        }
        if (yBuffer != null) {
            ((Buffer) yBuffer).clear();
            yBuffer = null;
        }
        if (cameraFilter != null) {
            cameraFilter.destroy();
            cameraFilter = null;
        }
    }


    @Override
    void updateRenderSize(Size2 size2, boolean isOES, int sensorOrientation) {
        int width = size2.getWidth();
        int height = size2.getHeight();
        if (outputFilter != null) {
            outputFilter.setRenderSize(width, height);
        }
        if (previewFilter != null) {
            // The preview and converter use the config's encode size, while the output filter
            // takes the size passed in.
            previewFilter.setRenderSize(config.encodeWidth, config.encodeHeight);
        }
        if (sourceFilter != null) {
            sourceFilter.setRenderSize(config.encodeWidth, config.encodeHeight);
        }
        if (cameraFilter != null) {
            // OES input takes the rotation as 360 - sensorOrientation, e.g. 90 becomes 270; other
            // input uses sensorOrientation unchanged.
            if (isOES) {
                cameraFilter.a(360 - sensorOrientation);
                cameraFilter.b(2);
            } else {
                cameraFilter.a(sensorOrientation);
                cameraFilter.b(1);
            }
            cameraFilter.setRenderSize(config.cameraWidth, config.cameraHeight);
        }
    }

    public Bitmap getBitmap(int texId) {
        if (outputFilter != null) {
            // Null when no output filter exists, e.g. before createFilters.
            return outputFilter.a(texId);
        }
        return null;
    }
}
