/*
 * Builds a fixed graph once in the constructor. segmentFilter, dodgeFilter and bitmapFilter are
 * registered as entry filters, and mixFilter is the terminal filter with three inputs. Mix slot 0
 * is the dodge-blended frame, slot 1 is the overlay bitmap texture, and slot 2 is the segmentation
 * output after smoothFilter. The same overlay bitmap goes to both dodgeFilter and bitmapFilter,
 * and per-frame detection results go to the segmentation and mix filters.
 */
package com.mm.mediasdk.filter;

import android.graphics.Bitmap;

import com.core.glcore.vision.FrameResult;
import com.core.glcore.vision.MmcvInfoReceiver;
import com.dorviria.mcamera.mask.CompatibleSegmentFilter;

import project.android.imageprocessing.b.e.a.o;
import project.android.imageprocessing.b.g;

// 对用户分割的结果进行处理的filter
// 输出结果由减淡后的画面、overlay bitmap 和分割结果三路混合而成
public class SegmentationGroupFilter extends g implements MmcvInfoReceiver {

  private Bitmap overlay;
  // 第一步处理
  private BitmapTextureFilter bitmapFilter; // 用于生成原始的Bitmap到纹理的Filter
  // 第二步处理
  private CompatibleSegmentFilter segmentFilter; // 用于分割用户图像的Filter
  private o smoothFilter;
  private DodgeBlendFilter dodgeFilter; // 颜色减淡滤镜
  // 最后处理,三路输入进行混合
  private MixFilter mixFilter;

  private float intensity = 0.2f; // 合成强度

  public SegmentationGroupFilter() {
    super();
    setupFilters();
  }

  private void setupFilters() {
    bitmapFilter = new BitmapTextureFilter();
    segmentFilter = new CompatibleSegmentFilter();
    smoothFilter = new o(0);
    dodgeFilter = new DodgeBlendFilter();
    dodgeFilter.setIntensity(intensity);
    mixFilter = new MixFilter(3);

    segmentFilter.addTarget(smoothFilter);
    bitmapFilter.addTarget(mixFilter);
    smoothFilter.addTarget(mixFilter);
    dodgeFilter.addTarget(mixFilter);
    mixFilter.addTarget(this);

    mixFilter.registerFilterLocation(dodgeFilter, 0);
    mixFilter.registerFilterLocation(bitmapFilter, 1);
    mixFilter.registerFilterLocation(smoothFilter, 2);

    registerInitialFilter(segmentFilter); // 上传纹理的起始滤镜
    registerInitialFilter(dodgeFilter);
    registerInitialFilter(bitmapFilter);
    registerFilter(smoothFilter);
    registerTerminalFilter(mixFilter); // 结束滤镜

  }

  // 设置叠加的bitmap
  public void setOverlay(Bitmap overlay) {
    // One bitmap is shared by two filters, and DodgeBlendFilter recycles its overlay on destroy.
    this.overlay = overlay;
    if (dodgeFilter != null) {
      dodgeFilter.setOverlay(this.overlay);
    }
    if (bitmapFilter != null) {
      bitmapFilter.setBitmap(this.overlay);
    }
  }

  @Override
  public void setRenderSize(int width, int height) {
    super.setRenderSize(width, height);
    // Reads the group width after the base call has set it; for example, a width of 720 passes
    // 14.4.
    smoothFilter.a(getWidth() * 1.0f / 50);
  }

  /**
   * Only the segmentation and mix filters receive per-frame results; the dodge and bitmap filters
   * get none.
   */
  @Override public void setMMCVInfo(FrameResult result) {
    if (segmentFilter != null) {
      segmentFilter.setMMCVInfo(result);
    }

    if (mixFilter != null) {
      mixFilter.setMMCVInfo(result);
    }
  }

  @Override
  public synchronized void destroy() {
    // Only the reference is dropped here, and this method does not recycle the bitmap itself.
    overlay = null;
    super.destroy();
  }
}
