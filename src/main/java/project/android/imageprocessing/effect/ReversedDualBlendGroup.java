/*
 * Feeds two bitmaps into one ReversedDualBlendFilter at locations 0 and 1 and returns the filter's
 * output to the group. setImages places the caller's bitmaps in reverse order.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;

import project.android.imageprocessing.b.FilterGroup;

public class ReversedDualBlendGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private ReversedDualBlendFilter swapFilter = new ReversedDualBlendFilter();

    public ReversedDualBlendGroup(){
        super();
        firstInput.addTarget(swapFilter);
        secondInput.addTarget(swapFilter);
        swapFilter.registerFilterLocation(firstInput, 0);
        swapFilter.registerFilterLocation(secondInput, 1);
        swapFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(swapFilter);
        swapFilter.setNeedsUpdate(true);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null && swapFilter != null){
            // The arguments cross over: secondBitmap fills location 0 and firstBitmap fills
            // location 1, so setImages(a, b) gives the filter b first, then a.
            firstInput.setBitmap(secondBitmap);
            secondInput.setBitmap(firstBitmap);
            swapFilter.setNeedsUpdate(true);
        }
    }


}
