/*
 * Holds process-wide static state (a callback, a FrameLayout, a SparseArray of views, a counter
 * and a radius); reset() puts every field back to its initial value, with radius going back to 5.
 */
package com.dorviria.widget;

import android.util.SparseArray;
import android.widget.FrameLayout;

public class XUIEditBoxHelper {
    public static Callback callback = null;

    public static FrameLayout frameLayout = null;

    public static SparseArray<Object> views = null;

    public static int count = 0;

    public static float radius = 5;

    public static void reset(){
        callback = null;
        frameLayout = null;
        views = null;
        count = 0;
        radius = 5;
    }

    public interface Callback{

    }


}
