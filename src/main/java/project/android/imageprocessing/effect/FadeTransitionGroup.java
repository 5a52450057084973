/*
 * Animates a transition between two bitmaps, driven by frame timestamps. firstInput feeds
 * blendFilter at location 0, while secondInput passes through the lookup filter before it reaches
 * blendFilter at location 1. setTimeStamp records the current frame time, and each newTextureReady
 * uses it to advance the blend progress and the lookup amount before it hands the frame to the
 * base group. setImages restarts the animation, and loadLookup supplies the lookup bitmap that
 * destroy later recycles.
 */
package project.android.imageprocessing.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import project.android.imageprocessing.b.FilterGroup;
import project.android.imageprocessing.b.b.LookupFilter;
import project.android.imageprocessing.d.TextureFrame;
import project.android.imageprocessing.e.TextureReadyListener;

public class FadeTransitionGroup extends FilterGroup implements TextureReadyListener {
    private boolean running = false;
    private long startTime = -1;
    private long timeStamp = -1;
    private LookupFilter fadeFilter;
    private BitmapInput firstInput;
    private BitmapInput secondInput;
    private TransitionFilter blendFilter;
    private float progress = 0;
    String lookupPath;
    Bitmap lookupBitmap;

    public FadeTransitionGroup(){
        super();
        fadeFilter = new LookupFilter();
        firstInput = new BitmapInput();
        secondInput = new BitmapInput();
        blendFilter = new TransitionFilter();
        blendFilter.setNeedsUpdate(true);
        firstInput.addTarget(blendFilter);
        secondInput.addTarget(fadeFilter);
        fadeFilter.addTarget(blendFilter);
        blendFilter.registerFilterLocation(firstInput, 0);
        blendFilter.registerFilterLocation(fadeFilter, 1);
        blendFilter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(blendFilter);
    }

    @Override
    public synchronized void newTextureReady(int pIndex, TextureFrame frame, boolean updated) {
        // The first frame after a reset latches the clock, so offsets count from that frame's
        // timestamp rather than from the call to setImages.
        if(startTime == -1){
            startTime = timeStamp;
        }
        // Blend in over the first 500 ms, then fade the lookup in between 1000 and 1500 ms.
        if(running){
            // For example, an offset of 250 ms gives progress 0.5 and an offset of 1250 ms gives a
            // lookup amount of 0.25; past 1500 ms both stay at 1.
            long offset = timeStamp - startTime;
            if(offset < 500){
                progress = offset/500.0f;
            }else{
                progress = 1.0f;
            }
            blendFilter.setProgress(progress);
            if(offset < 1000){
                fadeFilter.setAmount(0);
            }else if(offset < 1500){
                fadeFilter.setAmount((offset - 1000)/500.0f);
            }else{
                fadeFilter.setAmount(1);
            }
        }
        super.newTextureReady(pIndex, frame, updated);
    }

    public void setImages(Bitmap firstBitmap, Bitmap secondBitmap) {
        if(firstInput != null && secondInput != null){
            firstInput.setBitmap(firstBitmap);
            secondInput.setBitmap(secondBitmap);
        }
        resetTransition();
    }

    /**
     * Synchronized with newTextureReady, so the clock reset and the zeroed filter values don't
     * interleave with a frame's update; the next frame restarts the timing.
     */
    private synchronized void resetTransition() {
        startTime = -1;
        running = true;
        fadeFilter.setAmount(0);
        blendFilter.setProgress(0);
    }

    @Override
    public synchronized void destroy() {
        if(lookupBitmap != null && !lookupBitmap.isRecycled()){
            lookupBitmap.recycle();
        }
        super.destroy();
    }

    private boolean fileExists(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        File file = new File(filePath);

        return file.exists();
    }

    public synchronized void loadLookup(String folder){

        // If the file is absent, lookupBitmap keeps any bitmap loaded earlier, and that bitmap is
        // then applied again.
        lookupPath = folder + "/lookup2.jpg";

        if(fileExists(lookupPath)){
            lookupBitmap = BitmapFactory.decodeFile(lookupPath);
        }

        if(lookupBitmap != null){
            fadeFilter.setLookupBitmap(lookupBitmap);
            fadeFilter.setAmount(0);
        }

    }

    @Override
    public void setTimeStamp(long timestamp) {
        this.timeStamp = timestamp;
    }
}
