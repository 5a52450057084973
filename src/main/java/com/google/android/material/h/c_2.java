package com.google.android.material.h;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Utility class for reading resources from the set of attributes provided by the Material theme.
 */
public class c_2 {

  /**
   * Reads a {@link ColorStateList} from {@code index} in {@code attributes}, preferring a
   * referenced resource and falling back to the raw color value.
   */
  public static ColorStateList a(
      Context context,
      TypedArray attributes,
      int index) {
    if (attributes.hasValue(index)) {
      // A resource id of 0 means the attribute holds a plain value rather than a reference.
      int resId = attributes.getResourceId(index, 0);
      if (resId != 0) {
        ColorStateList value = androidx.appcompat.a.a.a_2.a(context, resId);
        if (value != null) {
          return value;
        }
      }
    }
    // On API 15 and below the raw color is read with -1 as the "absent" marker. A color whose int
    // is -1 therefore can't be told apart and falls through to getColorStateList.
    if (Build.VERSION.SDK_INT <= 15) {
      int value = attributes.getColor(index, -1);
      if (value != -1) {
        return ColorStateList.valueOf(value);
      }
    }
    return attributes.getColorStateList(index);
  }

  /**
   * Reads a {@link Drawable} from {@code index} in {@code attributes}, preferring a referenced
   * resource and falling back to the attribute's own drawable.
   */
  public static Drawable b(
      Context context, TypedArray attributes, int index) {
    if (attributes.hasValue(index)) {
      int resId = attributes.getResourceId(index, 0);
      if (resId != 0) {
        Drawable value = androidx.appcompat.a.a.a_2.b(context, resId);
        if (value != null) {
          return value;
        }
      }
    }
    return attributes.getDrawable(index);
  }

    /**
     * Creates a {@link d_2} for the resource referenced at {@code index} in {@code attributes}. If
     * missing, {@code null} will be returned.
     */
    public static d_2 c(
            Context context, TypedArray attributes, int index) {
        // Returns null both when the attribute is missing and when it holds a plain value rather
        // than a resource reference.
        if (attributes.hasValue(index)) {
            int resId = attributes.getResourceId(index, 0);
            if (resId != 0) {
                return new d_2(context, resId);
            }
        }
        return null;
    }

  /**
   * Returns {@code valueIndex1} if it has been set on {@code attributes}, otherwise returns {@code
   * valueIndex2}.
   */
  static int a(
      TypedArray attributes,
      int valueIndex1,
      int valueIndex2) {
    // Returns an index, not a value. The caller reads the value from whichever index is chosen.
    return attributes.hasValue(valueIndex1) ? valueIndex1 : valueIndex2;
  }
}
