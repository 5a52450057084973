/*
 * Combines two bitmap inputs in one ColorAdjustFilter and exposes that filter's adjustment setters
 * on the group. The constructor wires firstInput and secondInput into the filter, routes the
 * filter's output back to the group, and registers the inputs as initial filters and the filter as
 * the terminal one. setImages loads both bitmaps and flags the filter for update, while each other
 * setter passes one value straight to the filter.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;

import project.android.imageprocessing.b.FilterGroup;

public class ColorAdjustGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private ColorAdjustFilter colorFilter = new ColorAdjustFilter();

    public ColorAdjustGroup(){
        super();
        firstInput.addTarget(colorFilter);
        secondInput.addTarget(colorFilter);
        // Location 0 takes firstInput and location 1 takes secondInput, so the argument order of
        // setImages decides which bitmap fills each location.
        colorFilter.registerFilterLocation(firstInput, 0);
        colorFilter.registerFilterLocation(secondInput, 1);
        // Adding the group as the filter's target sends the filter's output back into this group.
        colorFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(colorFilter);
        colorFilter.setNeedsUpdate(true);
        colorFilter.setBackgroundColour(1, 1, 1, 1);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null && colorFilter != null){
            firstInput.setBitmap(firstBitmap);
            secondInput.setBitmap(secondBitmap);
            // Flags the filter so the new pair is processed; the value setters below pass their
            // values on without setting this flag.
            colorFilter.setNeedsUpdate(true);
        }
    }

    public void setBrightness(float value){
        colorFilter.setBrightness(value);
    }

    public void setContrast(float value){
        colorFilter.setContrast(value);
    }

    public void setSaturation(float value){
        colorFilter.setSaturation(value);
    }

    public void setHue(float value){
        colorFilter.setHue(value);
    }

    public void setSharpness(float value){
        colorFilter.setSharpness(value);
    }

    public void setVignette(float value){
        colorFilter.setVignette(value);
    }

    public void setGamma(float value){
        colorFilter.setGamma(value);
    }

    public void setExposure(float value){
        colorFilter.setExposure(value);
    }

    public void setChannelEnabled(boolean state, int index){
        colorFilter.setChannelEnabled(state, index);
    }

    public void setWhiteBalance(float value){
        colorFilter.setWhiteBalance(value);
    }

    public void setShadows(float value){
        colorFilter.setShadows(value);
    }
}
