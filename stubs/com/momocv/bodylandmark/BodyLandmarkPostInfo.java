// Stand-in for the native momocv SDK (com.momocv.bodylandmark.BodyLandmarkPostInfo)
package com.momocv.bodylandmark;

public class BodyLandmarkPostInfo {
}
