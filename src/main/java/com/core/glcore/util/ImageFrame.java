package com.core.glcore.util;

/** An image frame's pixel bytes, as FrameHolder hands them to the detectors. */
public class ImageFrame {

    private byte[] imageByteData;

    public ImageFrame(byte[] imageByteData) {
        this.imageByteData = imageByteData;
    }

    public byte[] getImageByteData() {
        return imageByteData;
    }

    public void setImageByteData(byte[] imageByteData) {
        this.imageByteData = imageByteData;
    }
}
