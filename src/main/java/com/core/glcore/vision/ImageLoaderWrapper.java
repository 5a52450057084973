/*
 * Pairs image-loader parameters with a result object, both created up front; getFrame returns
 * whatever mmframe_ the result holds at call time.
 */
package com.core.glcore.vision;

import com.momocv.MMFrame;
import com.momocv.imgloader.ImageLoaderInfo;
import com.momocv.imgloader.ImageLoaderParams;

public class ImageLoaderWrapper {

    ImageLoaderInfo loaderInfo;
    ImageLoaderParams loaderParams;


    public ImageLoaderWrapper() {
        loaderInfo = new ImageLoaderInfo();
        loaderParams = new ImageLoaderParams();
    }

    /**
     * Destination image format.
     */
    public void setDstFormat(int dstFormat) {
        this.loaderParams.dst_format_ = dstFormat;
    }

    public MMFrame getFrame() {
        return this.loaderInfo.mmframe_;
    }

    public ImageLoaderInfo getLoaderInfo() {
        return this.loaderInfo;
    }

    public ImageLoaderParams getLoaderParams() {
        return this.loaderParams;
    }
}
