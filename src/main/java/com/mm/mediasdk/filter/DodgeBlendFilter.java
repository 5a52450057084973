/*
 * Color-dodges the incoming frame against an overlay Bitmap and mixes the result back into the
 * frame by intensity. Slot 0 is the upstream source, and slot 1 is this filter itself, which
 * supplies the overlay texture. newTextureReady uploads the overlay lazily when it has changed,
 * then feeds both textures to the base class. setOverlay and the upload share the lock object, and
 * destroy recycles the bitmap, so the filter owns the overlay once it is set.
 */
package com.mm.mediasdk.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.b.h;
import project.android.imageprocessing.d.a_2;

/**
 * 颜色减淡滤镜
 */
public class DodgeBlendFilter extends h {
  private Bitmap overlay;
  private int overlayTexture;
  private boolean overlayChanged;
  private float intensity = 1.0f; // 合成强度
  // shader 中 intensity 的句柄
  private int intensityHandle = -1;

  public DodgeBlendFilter() {
    super(2); // 两个输入纹理
  }

  public void setOverlay(Bitmap bitmap) {
    synchronized (getLockObject()) {
      this.overlay = bitmap;
      this.overlayChanged = true;
    }
  }

  public void setIntensity(float intensity) {
    this.intensity = intensity;
  }

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    // The handle is looked up once the program exists, and passShaderValues uploads the current
    // value on each draw, so a setIntensity call shows at the next draw.
    intensityHandle = GLES20.glGetUniformLocation(programHandle, "intensity");
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform1f(intensityHandle, intensity);
  }

  @Override
  public void newTextureReady(int texture, a_2 source, boolean newData) {
    // Locations are reset when they are not yet registered or when the upstream source changes,
    // which keeps the frame at slot 0 and the overlay at slot 1.
    if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
      clearRegisteredFilterLocations();
      registerFilterLocation(source, 0);
      registerFilterLocation(this, 1);
    }
    synchronized (getLockObject()) {
      // Uploads when no texture exists yet, including after releaseFrameBuffer zeroed it, or when
      // setOverlay has flagged a new bitmap.
      if (overlayTexture == 0 || overlayChanged) {
        if (overlayTexture != 0) {
          int[] handles = {overlayTexture};
          GLES20.glDeleteTextures(1, handles, 0);
          overlayTexture = 0;
        }
        overlayTexture = project.android.imageprocessing.c.c_2.a(overlay);
        overlayChanged = false;
      }
    }
    // The overlay is delivered first, tagged with this filter as its source, and the frame
    // follows.
    super.newTextureReady(overlayTexture, this, newData);
    super.newTextureReady(texture, source, newData);
  }

  @Override
  public void destroy() {
    super.destroy();
    if (overlayTexture != 0) {
      int[] handles = {overlayTexture};
      GLES20.glDeleteTextures(1, handles, 0);
      overlayTexture = 0;
    }
    // The overlay is recycled here, so a bitmap given to setOverlay must not be used elsewhere
    // after destroy.
    if (overlay != null && !overlay.isRecycled()) {
      overlay.recycle();
      overlay = null;
    }
  }

  @Override
  public void releaseFrameBuffer() {
    super.releaseFrameBuffer();
    // The bitmap is kept, so the next frame uploads it again because the texture id is back to 0.
    if (overlayTexture != 0) {
      int[] handles = {overlayTexture};
      GLES20.glDeleteTextures(1, handles, 0);
      overlayTexture = 0;
    }
  }

  @Override
  protected String getFragmentShader() {
    // Per channel, 0 stays 0, a background of 1 gives 1, and otherwise the result is min(1,
    // channel / (1 - bg)). For example, channel 0.4 over bg 0.5 gives 0.8, and at intensity 0.2
    // the output is 0.4 moved toward 0.8 by 0.2, which is 0.48. Output alpha is always 1.
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "uniform float intensity;\n" +
        "varying vec2 textureCoordinate;\n"+
        "float dodgeColorChannel(float channel, float bg){\n" +
        "       if(channel == 0.0 ){\n" +
        "           return 0.0;\n" +
        "       }else if(bg == 1.0){\n" +
        "           return 1.0;\n" +
        "       }else{\n" +
        "           return min(1.0, channel/(1.0 - bg));\n" +
        "       }\n" +
        " }"+
        "void main(){\n" +
        "   vec4 color1 = texture2D(inputImageTexture0,textureCoordinate);\n" +
        "   vec4 color2 = texture2D(inputImageTexture1,textureCoordinate);\n" +
        "   vec4 dodgeColor = vec4(1.0);" +
        "   dodgeColor.r = dodgeColorChannel(color1.r, color2.r);" +
        "   dodgeColor.g = dodgeColorChannel(color1.g, color2.g);" +
        "   dodgeColor.b = dodgeColorChannel(color1.b, color2.b);" +
        "   dodgeColor.a = dodgeColorChannel(color1.a, color2.a);" +
        "   gl_FragColor = vec4(mix(color1.rgb, dodgeColor.rgb, intensity), 1.0);\n" +
        "}\n";
  }


}
