/*
 * Works out the total run time of an animated WebP by reaching through private fields of Glide's
 * WebpDrawable, via its state and frame loader to its decoder, and summing getDelay for every
 * frame. The reflected fields, classes and method are looked up once and cached in static fields
 * for later calls. A null drawable or any reflection failure yields 0.
 */
package com.tellavo.zao.util;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射读取 WebpDrawable 每一帧的延迟，累加得到动画总时长
 */

public class WebpDurationHelper {

  public static Field state = null;

  public static Field frameLoader = null;

  public static Field gifDecoder = null;

  public static Class frameLoaderClass = null;

  public static Class decoderClass = null;

  public static Method getDelayMethod = null;

  public static long getDurationMillis(WebpDrawable webPDrawable) {
    if (webPDrawable == null) {
      return 0;
    }
    int duration = 0;
    try {
      // Each cached member is checked on its own, so a later call fills in whichever lookups are
      // still missing.
      if (state == null) {
        state = WebpDrawable.class.getDeclaredField("state");
        state.setAccessible(true);
        frameLoader = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpDrawable$WebpState")
            .getDeclaredField("frameLoader");
        frameLoader.setAccessible(true);
      }
      if (frameLoaderClass == null) {
        frameLoaderClass = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpFrameLoader");
        gifDecoder = frameLoaderClass.getDeclaredField("gifDecoder");
        gifDecoder.setAccessible(true);
      }
      if (decoderClass == null) {
        decoderClass = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpDecoder");
      }
      if (getDelayMethod == null) {
        getDelayMethod = decoderClass.getDeclaredMethod("getDelay", int.class);
      }

      // Follows the private chain drawable, then state, then frameLoader, then gifDecoder to reach
      // the decoder instance that holds per-frame delays.
      Object gifDecoder_ = gifDecoder.get(frameLoader.get(state.get(webPDrawable)));
      getDelayMethod.setAccessible(true);

      int frameCount = webPDrawable.getFrameCount();
      // Delays are summed frame by frame: three frames of 100, 100 and 50 give 250.
      for (int i = 0; i < frameCount; i++) {
        duration += (int) getDelayMethod.invoke(gifDecoder_, i);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
    return duration;
  }
}
