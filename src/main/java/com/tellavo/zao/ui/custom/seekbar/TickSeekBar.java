/*
 * Adapts the platform SeekBar so a listener receives the position as a 0..1 fraction rather than
 * raw progress; setOnSeekChangeListener wraps a TickSeekBarListener in a platform listener and
 * hands it this bar on touch start and stop.
 */
package com.tellavo.zao.ui.custom.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar that reports its position as a 0..1 value to a TickSeekBarListener.
 */
public class TickSeekBar extends SeekBar {

    public TickSeekBar(Context context) {
        super(context);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekChangeListener(final TickSeekBarListener listener) {
        // Null clears the platform listener; either way, any listener set earlier is replaced.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 30 with max 100 gives 0.3; this also fires for changes made in code,
                // since fromUser is ignored.
                listener.onProgressChanged(new SeekParams(progress / (float) getMax()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(TickSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TickSeekBar.this);
            }
        });
    }
}
