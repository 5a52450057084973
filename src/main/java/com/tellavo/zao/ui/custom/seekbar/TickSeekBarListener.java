/*
 * Callbacks of TickSeekBar: the position as a 0..1 fraction, and touch start and stop.
 */
package com.tellavo.zao.ui.custom.seekbar;

public interface TickSeekBarListener {
    void onProgressChanged(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
