/*
 * Holds one process-wide set of filter values, which are intensity, smoothness, whiteness and an
 * enabled flag, reached through getInstance; the getters and setters read and write the shared
 * instance without locking.
 */
package com.core.glcore.info;

public class FilterState {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built object.
     */
    private static volatile FilterState instance;

    private float intensity = 0.0f;

    private float smoothness = 0.0f;

    private float whiteness = 0.0f;


    private boolean enabled = false;

    public static FilterState getInstance(){
        if(instance == null){
            synchronized (FilterState.class){
                // The second null check inside the lock stops two racing threads from each
                // creating an instance.
                if(instance == null){
                    instance = new FilterState();
                }
            }
        }
        return instance;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public float getWhiteness() {
        return whiteness;
    }

    public void setWhiteness(float whiteness) {
        this.whiteness = whiteness;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
