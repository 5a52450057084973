/*
 * Shared mode, level and enabled settings for processors; HandGestureProcessor reads them inside
 * process, so changes apply from the next processed frame.
 */
package com.core.glcore.vision;

public abstract class ProcessorBase {

    protected int mode = 0;
    protected int level = 0;
    protected boolean enabled = false;

    public ProcessorBase() {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
