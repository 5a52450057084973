/*
 * Builds and drives a camera filter chain. The full constructor puts beauty filters, a
 * split-screen filter, the sticker group, an effect filter and a pass-through filter into one
 * ListenerFilterGroup and wraps that group in a render pipeline. Swipes between preset filters
 * arrive through setIndex, which keeps a current and an adjacent preset filter inside the split
 * filter and sets its mix from the swipe ratio. Each filter the split filter hands back as
 * replaced, stashed or unstashed goes through dispatchFilter, which gives it to the first non-null
 * receiver field or else queues it for destruction in the group. The beauty setters act only on
 * filters the full constructor created, so each one null-checks.
 */
package com.mm.mediasdk.filter;

import android.content.Context;

import com.galravan.mdlog.MDLog;
import com.talvetra.doki.DokiContextHolder;
import com.talvetra.moment.recorder.FragmentRecorder;
import com.talvetra.moment.recorder.MomentRecorder;
import com.mm.mediasdk.config.ModelConfig;
import com.mm.mediasdk.filter.controller.FilterController;
import com.mm.mediasdk.filter.render.RenderGroup;
import com.mm.mediasdk.filter.render.RenderPipeline;
import com.mm.mediasdk.filter.render.impl.DefaultRenderPipeline;
import com.mm.mediasdk.skinfilter.EffectFilter;
import com.mm.mediasdk.utils.FilterChains;
import com.dorviria.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.dorviria.mcamera.filtermanager.MMPresetFilter;
import com.dorviria.mcamera.filtermanager.SplitChangeFilter;
import com.dorviria.mcamera.mask.AISkinWhiteningFilter;
import com.dorviria.mcamera.mask.BaseSkinComposeFilter;
import com.dorviria.mcamera.mask.BigEyeFilter;
import com.dorviria.mcamera.mask.BodyWarpFilter;
import com.dorviria.mcamera.mask.CXSkinBeautyManger;
import com.dorviria.mcamera.mask.FaceBlushFilter;
import com.dorviria.mcamera.mask.FaceWarpFilter;
import com.dorviria.mcamera.mask.NormalFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.dorviria.mcamera.mask.VersionType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.b.b_2;
import project.android.imageprocessing.b.k;
import project.android.imageprocessing.b.l;

public class BeautyFilterController implements FilterController {

  private ListenerFilterGroup filterGroup;
  private l beautyGroup;
  private l splitGroup;
  private l stickerGroup;
  /**
   * momentSink, momentRenderer, imageRenderer and callback are receivers that dispatchFilter
   * checks in this order, and release clears all of them.
   */
  public MomentRecorder momentSink;
  public FragmentRecorder momentRenderer;
  public project.android.imageprocessing.b_2 imageRenderer;
  private boolean beautyEnabled;

  private EffectFilter effectFilter;
  private FaceWarpFilter faceWarpFilter;
  private BigEyeFilter bigEyeFilter;
  private CXSkinBeautyManger skinBeautyManager;
  private BaseSkinComposeFilter skinBeautyFilter;
  private FaceBlushFilter faceBlushFilter;
  private BodyWarpFilter bodyWarpFilter;

  private boolean hasSkinWhitening = false;
  private boolean blushEnabled = true;

  private AISkinWhiteningFilter skinWhiteningFilter;
  private ModelConfig config;

  public FilterListener callback;
  private StickerAdjustFilter stickerFilter;
  private List<MMPresetFilter> presetFilters;

  private int currentIndex;
  private List<b_2> filterChain;
  public SplitChangeFilter splitFilter;
  private RenderPipeline pipeline;
  private boolean verticalSplit = false;
  /**
   * These ratios are passed through a(...) to k filters. setRatio updates currentRatio, and both
   * values are reapplied whenever setIndex builds new preset filters.
   */
  private float currentRatio = 1;
  private float adjacentRatio = 1;

  private b_2 currentFilter;
  private b_2 adjacentFilter;
  /**
   * lastIndex starts at -1, so the first settled setIndex call counts as an index change.
   * shouldCreateNew lets a mid-swipe pair be built only once until the ratio next settles at 0 or
   * 1. lastUp holds the direction of the previous call.
   */
  private int lastIndex = -1;
  private boolean shouldCreateNew = true;
  private boolean lastUp = false;


  public BeautyFilterController(Context context, StickerAdjustFilter sticker, List<MMPresetFilter> presetFilters, ModelConfig config) {
    DokiContextHolder.setContext(context);
    this.config = config;
    this.stickerFilter = sticker;
    this.hasSkinWhitening = true;
    this.presetFilters = presetFilters;
    currentIndex = 0;
    filterChain = new CopyOnWriteArrayList<>();

    // Everything below needs a sticker filter. With a null sticker the group wraps an empty chain
    // and every filter field stays null, including splitFilter, so the setters and split methods
    // do nothing.
    if (this.stickerFilter != null) {
      List<b_2> beautyFilters = new CopyOnWriteArrayList<>();
      faceWarpFilter = new FaceWarpFilter();
      beautyFilters.add(faceWarpFilter);

      bigEyeFilter = new BigEyeFilter();
      beautyFilters.add(bigEyeFilter);

      // The skin version comes from config.getWidth(): 0 gives VersionType1, 1 gives VersionType2
      // and any other value gives VersionType3. The starting skin level is 0.25.
      skinBeautyManager = new CXSkinBeautyManger(context, config.getWidth() == 0 ? VersionType.CXSkinVersion.VersionType1 : (config.getWidth() == 1) ? VersionType.CXSkinVersion.VersionType2 : VersionType.CXSkinVersion.VersionType3);
      skinBeautyFilter = skinBeautyManager.getSkinBeautyFilter();
      skinBeautyManager.setSkinLevel(0.25f);
      beautyFilters.add(skinBeautyFilter);

      if (hasSkinWhitening) {
        skinWhiteningFilter = new AISkinWhiteningFilter();
        // The whitening version comes from config.getHeight(): 1 gives VersionType2 and anything
        // else gives VersionType1. hasSkinWhitening was set true above, so this branch runs
        // whenever a sticker is given.
        beautyFilters.add(skinWhiteningFilter.getSkinWhiteningFilter(context, config.getHeight() == 1 ? VersionType.CXSkinVersion.VersionType2 : VersionType.CXSkinVersion.VersionType1));
      }

      if (blushEnabled) {
        faceBlushFilter = new FaceBlushFilter();
        // Blush is part of the chain from the start, but with zero intensity.
        faceBlushFilter.setIntensity(0.0f);
        beautyFilters.add(faceBlushFilter);
      }

      bodyWarpFilter = new BodyWarpFilter();
      beautyFilters.add(bodyWarpFilter);
      beautyGroup = new SubFilterGroup(beautyFilters);
      // The chain order is fixed here: beauty group, split group, sticker group, effect filter,
      // then a NormalFilter at the end.
      filterChain.add(beautyGroup);

      splitFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
      // Both halves start as NormalFilter with mix 0, and setIndex later swaps preset filters in.
      splitFilter.changeMix(0);

      List<b_2> splitFilters = new CopyOnWriteArrayList<>();
      splitFilters.add(splitFilter);
      splitGroup = new SubFilterGroup(splitFilters);
      filterChain.add(splitGroup);

      List<b_2> stickerFilters = new CopyOnWriteArrayList<>();
      stickerFilters.add(sticker);
      stickerGroup = new SubFilterGroup(stickerFilters);
      filterChain.add(stickerGroup);

      effectFilter = new EffectFilter();
      filterChain.add(effectFilter);
      NormalFilter normalFilter = new NormalFilter();
      filterChain.add(normalFilter);
    }

    filterGroup = new ListenerFilterGroup(filterChain);

    // Only this constructor creates the pipeline.
    pipeline = new DefaultRenderPipeline(filterGroup);
  }

  /**
   * This lighter variant holds only the split filter, so preset switching and dispatch still work.
   * All beauty, sticker and effect setters are no-ops here, and no pipeline is built.
   */
  public BeautyFilterController(List<MMPresetFilter> presetFilters) {
    this.presetFilters = presetFilters;
    currentIndex = 0;
    filterChain = new CopyOnWriteArrayList<>();
    splitFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
    splitFilter.changeMix(0);
    filterChain.add(splitFilter);
    filterGroup = new ListenerFilterGroup(filterChain);
  }

  public BeautyFilterController(Context context, StickerAdjustFilter sticker, List<MMPresetFilter> presetFilters) {
    // Delegates with a ModelConfig built from Builder(null), so the skin versions depend on that
    // default's width and height.
    this(context, sticker, presetFilters, new ModelConfig.Builder(null).build());
  }

  /**
   * Loads the two presets on either side of a swipe. Going up, current is index+1, adjacent is
   * index, and the stored ratios are crossed, so current gets adjacentRatio. Going down, current
   * is index and adjacent is index-1, wrapping at 0 to the last preset; for example, index 0 with
   * 5 presets gives adjacent 4.
   */
  private void updateFilterPair(boolean up) {
    if (up) {
      currentFilter = FilterChains.createPresetFilter(currentIndex + 1, presetFilters);
      adjacentFilter = FilterChains.createPresetFilter(currentIndex, presetFilters);
      if (currentFilter != null && currentFilter instanceof k) {
        ((k) currentFilter).a(adjacentRatio);
      }
      if (adjacentFilter != null && adjacentFilter instanceof k) {
        ((k) adjacentFilter).a(currentRatio);
      }
    } else {
      currentFilter = FilterChains.createPresetFilter(currentIndex, presetFilters);
      if (currentIndex == 0) {
        adjacentFilter = FilterChains.createPresetFilter(presetFilters.size() - 1, presetFilters);
      } else {
        adjacentFilter = FilterChains.createPresetFilter(currentIndex - 1, presetFilters);
      }
      if (currentFilter != null && currentFilter instanceof k) {
        ((k) currentFilter).a(currentRatio);
      }
      if (adjacentFilter != null && adjacentFilter instanceof k) {
        ((k) adjacentFilter).a(adjacentRatio);
      }
    }
  }

  /**
   * A change of direction rebuilds the pair at once. In the same direction, a ratio strictly
   * between 0 and 1 rebuilds the pair only on the first such call. A ratio of 0 or 1 means the
   * swipe has settled: the index's preset is shown alone against a NormalFilter and the ratio is
   * forced to 1. A negative index returns before any state changes.
   */
  public void setIndex(int index, boolean up, float ratio) {
    MDLog.d("media", "index is " + index + " up is " + up + " current ratio " + ratio + " sameAsBefore " + lastUp + " shouldCreateNew " + shouldCreateNew);
    if (index < 0) {
      return;
    }

    currentIndex = index;
    if (lastUp != up) {
      lastUp = up;
      shouldCreateNew = false;
      updateFilterPair(up);
    } else {
      if (ratio != 0 && ratio != 1) {
        if (shouldCreateNew) {
          shouldCreateNew = false;
          updateFilterPair(up);
        }
      } else {
        shouldCreateNew = true;
        // Forcing the ratio to 1 makes the split mix below come out as 0 for a settled state.
        ratio = 1;
        currentFilter = FilterChains.createPresetFilter(index, presetFilters);
        adjacentFilter = new NormalFilter();
        // A new index gets adjacentRatio, while settling again on the same index keeps
        // currentRatio.
        if (currentFilter != null && currentFilter instanceof k && lastIndex != index) {
          ((k) currentFilter).a(adjacentRatio);
        } else {
          if (currentFilter != null && currentFilter instanceof k) {
            ((k) currentFilter).a(currentRatio);
          }
        }

        lastIndex = index;
      }
    }


    // Without a split filter the pair is built but never shown.
    if (splitFilter == null) {
      return;
    }
    List<b_2> replace;
    // verticalSplit decides which argument slot the current filter takes.
    if (verticalSplit) {
      replace = splitFilter.changeFilter(currentFilter, adjacentFilter);
    } else {
      replace = splitFilter.changeFilter(adjacentFilter, currentFilter);
    }

    // The mix is the remaining part of the swipe; for example, ratio 0.3 gives mix 0.7.
    float back = 1 - ratio;
    splitFilter.changeMix(back);
    // changeFilter returns the filters it displaced, and each one goes through dispatchFilter so
    // it is handed on rather than dropped.
    for (b_2 filter : replace) {
      dispatchFilter(filter);
    }
  }


  public interface FilterListener {
    void onFilterReady(b_2 filter);
  }


  public void setSkinLevel(float v) {
    if (skinBeautyFilter != null && skinBeautyManager != null) {
      skinBeautyManager.setSkinLevel(v);
    }
  }

  public void setEyeScale(float v) {
    if (bigEyeFilter != null) {
      bigEyeFilter.setEyeScale(v);
    }
  }

  public void setSkinLightLevel(float v) {
    if (skinWhiteningFilter != null) {
      // The input is scaled by 0.3, so 1.0 sets a whitening level of 0.3.
      skinWhiteningFilter.setSkinLightLevel(v * 0.3f);
    }
  }

  public void setReserved(boolean b) {

  }

  /**
   * Only the current filter gets the ratio, and only if it is a k. The stored value is then
   * reapplied to filters that setIndex builds later.
   */
  public void setRatio(float ratio) {
    if (currentFilter == null || !(currentFilter instanceof k)) {
      return;
    }
    ((k) currentFilter).a(ratio);
    currentRatio = ratio;
  }

  /**
   * Passes ratio 0. If the last direction was already up, this takes the settled path (preset
   * alone, mix 0). After a down direction it builds the index+1 and index pair with mix 1 instead.
   */
  public void selectIndex(int index) {
    setIndex(index, true, 0);
  }

  /**
   * 设置分屏进度，分屏滤镜的混合比例为 1 - result
   */
  public void setSplitProgress(float result) {
    if (splitFilter == null) {
      return;
    }
    float back = 1 - result;
    splitFilter.changeMix(back);
  }

  public void setBeautyEnabled(boolean enabled) {
    this.beautyEnabled = enabled;
  }

  /**
   * getFilterGroup and getRenderGroup return the same group under two types.
   */
  public DokiSingleLineGroupFilter getFilterGroup() {
    return filterGroup;
  }

  @Override
  public l getStickerGroup() {
    return this.stickerGroup;
  }

  public float getSkinLevel() {
    float result = 0f;
    // Returns 0 when no skin manager was created.
    if (skinBeautyManager != null) {
      result = skinBeautyManager.getSkinLevel();
    }
    return result;
  }

  /**
   * Drops every receiver, so filters dispatched afterwards fall through to the group's destroy
   * list. The filter chain itself is left in place.
   */
  public void release() {
    imageRenderer = null;
    callback = null;
    momentSink = null;
    momentRenderer = null;
    currentFilter = null;
    adjacentFilter = null;
  }

  /**
   * 设置分屏展示模式
   */
  public void setVSplit(boolean vSplit) {
    if (splitFilter == null) {
      return;
    }

    verticalSplit = vSplit;
    splitFilter.setVSplit(vSplit);
  }

  /**
   * 把滤镜交给第一个已设置的接收方处理，都没有时交给滤镜组销毁
   */
  public void dispatchFilter(b_2 filter) {
    if (filter == null) {
      return;
    }

    // The first non-null receiver takes the filter and the later receivers are skipped.
    if (momentSink != null) {
      momentSink.removeFilter(filter);
      return;
    }

    if (momentRenderer != null) {
      momentRenderer.recycleFilter(filter);
      return;
    }

    if (imageRenderer != null) {
      imageRenderer.a(filter);
      return;
    }

    if (callback != null) {
      callback.onFilterReady(filter);
      return;
    } else {
      if (filterGroup != null) {
        filterGroup.addFilterToDestroy(filter);
      }
    }

  }

  /**
   * 暂时把分屏滤镜拔掉，等待需要时重新加上
   */
  public void stashFilters() {
    // This does nothing without splitFilter, which the full constructor creates only when a sticker
    // filter was supplied.
    if (splitFilter == null) {
      return;
    }
    List<b_2> filters = splitFilter.stash();
    for (b_2 filter : filters) {
      dispatchFilter(filter);
    }
  }

  /**
   * 把缓存去除的分屏系列滤镜重新添加回去
   */
  public void unStashFilters() {
    if (splitFilter == null) {
      return;
    }
    // unStash returns filters that take the same dispatch route as stashed ones.
    List<b_2> filters = splitFilter.unStash();
    for (b_2 filter : filters) {
      dispatchFilter(filter);
    }
  }

  public void setEffectIntensity(float intensity) {
    if (effectFilter != null) {
      effectFilter.setIntensity(intensity);
    }
  }

  public RenderGroup getRenderGroup() {
    return filterGroup;
  }
}
