/*
 * Feeds two bitmaps into one MaskBlendFilter at locations 0 and 1 and returns the filter's output
 * to the group. setImages assigns firstBitmap to location 0 and secondBitmap to location 1, then
 * flags the filter for update.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;

import project.android.imageprocessing.b.FilterGroup;

public class MaskedBlendGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private MaskBlendFilter maskFilter = new MaskBlendFilter();

    public MaskedBlendGroup(){
        super();
        firstInput.addTarget(maskFilter);
        secondInput.addTarget(maskFilter);
        maskFilter.registerFilterLocation(firstInput, 0);
        maskFilter.registerFilterLocation(secondInput, 1);
        maskFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(maskFilter);
        maskFilter.setNeedsUpdate(true);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null && maskFilter != null){
            firstInput.setBitmap(firstBitmap);
            secondInput.setBitmap(secondBitmap);
            maskFilter.setNeedsUpdate(true);
        }
    }


    /**
     * Passes the level on unchanged and, unlike setImages, doesn't flag the filter for update.
     */
    public void setMaskLevel(int maskLevel) {
        if(maskFilter != null){
            maskFilter.setMaskLevel(maskLevel);
        }
    }
}
