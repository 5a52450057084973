/*
 * Feeds two bitmaps into one ReversedBlendFilter at locations 0 and 1 and returns the filter's
 * output to the group. The caller's bitmaps are placed in reverse order.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;

import project.android.imageprocessing.b.FilterGroup;

public class ReversedBlendGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private ReversedBlendFilter reversedFilter = new ReversedBlendFilter();

    public ReversedBlendGroup(){
        super();
        firstInput.addTarget(reversedFilter);
        secondInput.addTarget(reversedFilter);
        reversedFilter.registerFilterLocation(firstInput, 0);
        reversedFilter.registerFilterLocation(secondInput, 1);
        reversedFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(reversedFilter);
        reversedFilter.setNeedsUpdate(true);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null && reversedFilter != null){
            // The arguments cross over: secondBitmap goes to location 0 and firstBitmap to
            // location 1, so setImages(a, b) gives the filter b first, then a.
            firstInput.setBitmap(secondBitmap);
            secondInput.setBitmap(firstBitmap);
            reversedFilter.setNeedsUpdate(true);
        }
    }


}
