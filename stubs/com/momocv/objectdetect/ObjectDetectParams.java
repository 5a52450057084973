// Stand-in for the native momocv SDK (com.momocv.objectdetect.ObjectDetectParams)
package com.momocv.objectdetect;

import com.momocv.BaseParams;

public class ObjectDetectParams extends BaseParams {
}
