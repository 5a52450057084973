/*
 * Cuts the incoming frame with a mask Bitmap: where the mask is not fully transparent the frame
 * pixel is kept, and elsewhere the mask pixel itself is output. The frame sits at slot 0 and this
 * filter supplies the mask texture at slot 1. The mask is uploaded lazily under the lock when it
 * has changed, and destroy recycles it, so the filter owns the mask once it is set.
 */
package com.mm.mediasdk.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.b.h;
import project.android.imageprocessing.d.a_2;

// 遮罩合成滤镜
public class MaskOverlayFilter extends h {
  private int maskTexture;
  private Bitmap mask;
  private boolean maskChanged;

  public MaskOverlayFilter() {
    super(2);
  }

  public void setMask(Bitmap bitmap) {
    synchronized (getLockObject()) {
      this.mask = bitmap;
      this.maskChanged = true;
    }
  }

  @Override
  public void newTextureReady(int texture, a_2 source, boolean newData) {
    if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
      clearRegisteredFilterLocations();
      registerFilterLocation(source, 0);
      registerFilterLocation(this, 1);
    }
    synchronized (getLockObject()) {
      // Zero covers both the first frame and a texture freed by releaseFrameBuffer.
      if (maskTexture == 0 || maskChanged) {
        if (maskTexture != 0) {
          int[] handles = {maskTexture};
          GLES20.glDeleteTextures(1, handles, 0);
          maskTexture = 0;
        }
        maskTexture = project.android.imageprocessing.c.c_2.a(mask);
        maskChanged = false;
      }
    }
    // The mask goes first, tagged with this filter as its source, and the frame follows.
    super.newTextureReady(maskTexture, this, newData);
    super.newTextureReady(texture, source, newData);
  }

  @Override
  public void destroy() {
    super.destroy();
    if (maskTexture != 0) {
      int[] handles = {maskTexture};
      GLES20.glDeleteTextures(1, handles, 0);
      maskTexture = 0;
    }
    if (mask != null && !mask.isRecycled()) {
      mask.recycle();
      mask = null;
    }
  }

  @Override
  public void releaseFrameBuffer() {
    super.releaseFrameBuffer();
    if (maskTexture != 0) {
      int[] handles = {maskTexture};
      GLES20.glDeleteTextures(1, handles, 0);
      maskTexture = 0;
    }
  }

  @Override
  protected String getFragmentShader() {
    // The mask is sampled with y flipped, so frame coordinate (0.3, 0.2) reads the mask at (0.3,
    // 0.8). Any mask alpha above 0 keeps the frame pixel.
    return " precision lowp float;\n"
        + "uniform sampler2D inputImageTexture0;\n"
        + "uniform sampler2D inputImageTexture1;\n"
        + "varying vec2 textureCoordinate;\n"
        + " \n"
        + " void main() {\n"
        + "  vec2 textCood = textureCoordinate;"
        + "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y); "
        + "    vec4 originalImage = texture2D(inputImageTexture0, textCood);\n"
        + "     vec4 canvasImage = texture2D(inputImageTexture1,textCanvas);\n"
        + "     \n"
        + "     if (canvasImage.a > 0.0) {\n"
        + "         gl_FragColor = originalImage;\n"
        + "     } else {\n"
        + "         gl_FragColor = canvasImage;\n"
        + "     }\n"
        + " }\n";
  }
}
