/*
 * Bundles an MMFrame, whose fields the setters write directly, with an optional ImageFrame. A
 * fresh holder has an empty MMFrame and no ImageFrame. getImageBytes prefers the ImageFrame's
 * bytes when one is set and otherwise falls back to the MMFrame's data pointer.
 */
package com.core.glcore.vision;

import com.core.glcore.util.ImageFrame;
import com.momocv.MMFrame;

public class FrameHolder {
    ImageFrame imageFrame;
    MMFrame mmFrame;


    public FrameHolder() {
        imageFrame = null;
        mmFrame = new MMFrame();
    }

    public MMFrame getMmFrame() {
        return this.mmFrame;
    }

    /**
     * Later setters write into the frame passed here, so passing null makes them throw
     * NullPointerException.
     */
    public void setMmFrame(MMFrame frame) {
        this.mmFrame = frame;
    }

    public void setWidth(int value) {
        mmFrame.width_ = value;
    }

    public void setHeight(int value) {
        mmFrame.height_ = value;
    }

    public int getWidth() {
        return mmFrame.width_;
    }

    public int getHeight() {
        return mmFrame.height_;
    }

    public void setStep(int value) {
        mmFrame.step_ = value;
    }

    public void setFormat(int format) {
        mmFrame.format_ = format;
    }

    public void setDataLen(int dataLen) {
        mmFrame.data_len_ = dataLen;
    }

    /**
     * Stores the array reference, not a copy; later writes to the array change the frame's data.
     */
    public void setDataPtr(byte[] data) {
        mmFrame.data_ptr_ =  data;
    }

    public byte[] getImageBytes() {
        if(this.imageFrame != null) {
            return this.imageFrame.getImageByteData();
        }

        return mmFrame.data_ptr_;
    }

    public ImageFrame getImageFrame() {
        return this.imageFrame;
    }

    public void setImageFrame(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
    }

}
