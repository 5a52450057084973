/*
 * Acts as a pass-through until the first setBitmap, then rewires itself into a mask composite.
 * Before that, inputFilter is both the entry and the terminal filter and targets the group
 * directly. The first setBitmap, under the lock, detaches that path and feeds inputFilter into
 * slot 0 of filter, and through alphaFilter and maskFilter into slot 1, with filter as the new
 * terminal. Later calls only swap the mask bitmap.
 */
package com.mm.mediasdk.filter;

import android.graphics.Bitmap;

import project.android.imageprocessing.effect.ab;
import project.android.imageprocessing.b.g;

// 把输入画面与遮罩合成的Filter组,设置遮罩之前直接输出输入画面
public class OverlayGroupFilter extends g {
  private project.android.imageprocessing.b.b.f inputFilter;
  project.android.imageprocessing.b.a.a_2 filter;
  private ab alphaFilter;
  private MaskOverlayFilter maskFilter;
  private boolean initialized;

  public OverlayGroupFilter() {
    inputFilter = new project.android.imageprocessing.b.b.f();
    inputFilter.addTarget(this);
    registerInitialFilter(inputFilter);
    registerTerminalFilter(inputFilter);
  }

  public void setBitmap(Bitmap bitmap) {
    synchronized (getLockObject()) {
      if (!initialized) {
        inputFilter.removeTarget(this);
        removeTerminalFilter(inputFilter);
        registerFilter(inputFilter);
        filter = new project.android.imageprocessing.b.a.a_2();
        filter.addTarget(this);
        alphaFilter = new ab(0.02f, 1.0f);
        maskFilter = new MaskOverlayFilter();
        registerFilter(alphaFilter);
        registerFilter(maskFilter);
        inputFilter.addTarget(filter);
        inputFilter.addTarget(alphaFilter);
        alphaFilter.addTarget(maskFilter);
        maskFilter.addTarget(filter);
        filter.registerFilterLocation(inputFilter, 0);
        filter.registerFilterLocation(maskFilter, 1);
        filter.addTarget(this);
        registerTerminalFilter(filter);
        initialized = true;
      }
      // Every call hands the bitmap to maskFilter, which recycles it on destroy.
      maskFilter.setMask(bitmap);
    }
  }

  public void setEnabled(boolean enabled) {
    // Does nothing before the first setBitmap, because alphaFilter does not exist yet.
    if (alphaFilter != null) {
      alphaFilter.a(enabled);
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    // filter, alphaFilter and maskFilter exist only after setBitmap, hence the null checks.
    if (filter != null) {
      filter.destroy();
    }
    if (alphaFilter != null) {
      alphaFilter.destroy();
    }
    if (maskFilter != null) {
      maskFilter.destroy();
    }

    if (inputFilter != null) {
      inputFilter.destroy();
    }
  }
}
