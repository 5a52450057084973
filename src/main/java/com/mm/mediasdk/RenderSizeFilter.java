/*
 * Renders each incoming texture as a four-vertex triangle strip as soon as it arrives. The render
 * size comes from the constructor array at GL setup, and the viewport follows the size of the
 * latest input.
 */
package com.mm.mediasdk;

import android.opengl.GLES20;

/**
 * Draws incoming textures into a render target of a fixed size.
 */

public class RenderSizeFilter extends project.android.imageprocessing.d_2 implements project.android.imageprocessing.g.a_2 {
    private int[] renderSize = null;
    private float aspectRatio = 0.55F;

    public RenderSizeFilter(int[] renderSize) {
        super();
        this.renderSize = renderSize;
    }

    @Override
    protected void initWithGLContext() {
        // Needs a non-null array with at least two entries, read as width then height, and applies
        // them before the inherited setup runs.
        setRenderSize(renderSize[0], renderSize[1]);
        super.initWithGLContext();
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.d.a_2 textureSize, boolean newSize) {
        this.texture_in = texture;
        this.setWidth(textureSize.getWidth());
        this.setHeight(textureSize.getHeight());

        // For a 1280 by 720 input this stores about 1.78.
        aspectRatio = (float) (textureSize.getWidth()) / (float) (textureSize.getHeight());

        this.onDrawFrame();
    }

    @Override
    protected void drawFrame() {
        if (this.texture_in != 0) {
            GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
            GLES20.glUseProgram(this.programHandle);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT
                    | GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(this.getBackgroundRed(),
                    this.getBackgroundGreen(), this.getBackgroundBlue(),
                    this.getBackgroundAlpha());

            this.passShaderValues();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

}
