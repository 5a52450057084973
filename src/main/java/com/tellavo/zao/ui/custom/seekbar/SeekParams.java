package com.tellavo.zao.ui.custom.seekbar;

/**
 * One position change of a TickSeekBar: value is the position as a fraction of the bar, 0 to 1.
 */
public class SeekParams {
    public final float value;

    public SeekParams(float value) {
        this.value = value;
    }
}
