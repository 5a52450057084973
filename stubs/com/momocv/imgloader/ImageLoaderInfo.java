// Stand-in for the native momocv SDK (com.momocv.imgloader.ImageLoaderInfo)
package com.momocv.imgloader;

import com.momocv.MMFrame;

public class ImageLoaderInfo {
    public MMFrame mmframe_;
}
