/*
 * Plain holder for one frame's image, mask, size, landmarks, timing and face values, with no
 * behaviour.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

class FrameData {
    public byte[] imageData;
    public byte[] maskData;
    public int width;
    public int height;
    public float[] landmarks;
    public long timestamp;
    public int frameIndex;
    public float confidence;
    public boolean hasFace;
}
