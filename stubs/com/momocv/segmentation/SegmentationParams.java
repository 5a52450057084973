// Stand-in for the native momocv SDK (com.momocv.segmentation.SegmentationParams)
package com.momocv.segmentation;

import com.momocv.BaseParams;

public class SegmentationParams extends BaseParams {
    public boolean video_mode_;
}
