/*
 * Width-and-height listener; MomentRecorder implements it to resize its surface.
 */
package com.talvetra.moment.callback;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
