/*
 * Builds filter chains: one from a preset picked by index, and one from optional overlay and blend
 * bitmaps; each falls back to a bare f instance when input is missing.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;

import com.mm.common.app.AppContextHolder;
import com.mm.mediasdk.filter.OverlayGroupFilter;
import com.dorviria.mcamera.filtermanager.MMFilter;
import com.dorviria.mcamera.filtermanager.MMPresetFilter;
import com.dorviria.mcamera.filtermanager.filterext.BitmapBlendFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.b.b.f;
import project.android.imageprocessing.b.b_2;
import project.android.imageprocessing.b.k;

public class FilterChains
{
  public static b_2 createPresetFilter(int index, List<MMPresetFilter> list)
  {
    if ((index < list.size()) && (index >= 0)) {
      MMPresetFilter filter = list.get(index);
      // A preset that names files falls back to f only when none of its named files exists; a
      // preset naming neither path skips this check.
      if ((filter != null) && ((filter.lookupPath != null) || (filter.manifestPath != null)))
      {
        boolean lookupExists = (filter.lookupPath != null) && new File(filter.lookupPath).exists();
        boolean manifestExists = (filter.manifestPath != null) && new File(filter.manifestPath).exists();
        if (!lookupExists && !manifestExists) {
          return new f();
        }
      }
      return (filter == null) ? new f() : new k(MMFilter.getFilterGroupByUnits(filter.getProcessUnits(), AppContextHolder.getContext()));
    }
    return new f();
  }

  public static b_2 createBlendChain(Bitmap bitmap1, Bitmap overlayBitmap)
  {
    List<b_2> list = new ArrayList<>();

    // The f entry always leads, and overlay then blend follow, each only for a non-null,
    // non-recycled bitmap, so two null bitmaps give a k over just [f].
    list.add(new f());
    if ((overlayBitmap != null) && (!overlayBitmap.isRecycled()))
    {
      OverlayGroupFilter overlayFilter = new OverlayGroupFilter();
      overlayFilter.setBitmap(overlayBitmap);
      list.add(overlayFilter);
    }

    if ((bitmap1 != null) && (!bitmap1.isRecycled())) {
      BitmapBlendFilter localBitmapBlendFilter = new BitmapBlendFilter();
      localBitmapBlendFilter.setBlendBitmap(bitmap1);
      list.add(localBitmapBlendFilter);
    }

    return new k(list);
  }
}
