// Stand-in for the native momocv SDK (com.momocv.imgloader.ImageLoaderParams)
package com.momocv.imgloader;

public class ImageLoaderParams {
    public int dst_format_;
}
