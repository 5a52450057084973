// Stand-in for the native momocv SDK (com.momocv.objectdetect.ObjectDetectInfo)
package com.momocv.objectdetect;

public class ObjectDetectInfo {
}
