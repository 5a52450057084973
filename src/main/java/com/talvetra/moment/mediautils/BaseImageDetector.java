/*
 * Abstract detector base whose readiness check always returns true.
 */
package com.talvetra.moment.mediautils;

public abstract class BaseImageDetector {

    private  int frameWidth = 0;
    private  int frameHeight = 0;
    private  int frameRotation = 0;

    protected boolean isReady(){
        return  true;
    }
}
