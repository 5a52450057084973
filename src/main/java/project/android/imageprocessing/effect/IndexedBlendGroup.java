/*
 * Feeds two bitmaps into one IndexedFilter at locations 0 and 1 and returns the filter's output to
 * the group. Callers can replace the images or change the filter's index. setImages assigns
 * firstBitmap to location 0 and secondBitmap to location 1, then flags the filter for update.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;

import project.android.imageprocessing.b.FilterGroup;

public class IndexedBlendGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private IndexedFilter indexFilter = new IndexedFilter();

    public IndexedBlendGroup(){
        super();
        firstInput.addTarget(indexFilter);
        secondInput.addTarget(indexFilter);
        indexFilter.registerFilterLocation(firstInput, 0);
        indexFilter.registerFilterLocation(secondInput, 1);
        indexFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(indexFilter);
        indexFilter.setNeedsUpdate(true);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null && indexFilter != null){
            firstInput.setBitmap(firstBitmap);
            secondInput.setBitmap(secondBitmap);
            indexFilter.setNeedsUpdate(true);
        }
    }


    /**
     * Only passes the value on; unlike setImages, it doesn't flag the filter for update.
     */
    public void setSelection(int selection) {
        if(indexFilter != null){
            indexFilter.setIndex(selection);
        }
    }


}
