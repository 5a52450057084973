// Stand-in for the native momocv SDK (com.momocv.handgesture.HandGestureInfo)
package com.momocv.handgesture;

public class HandGestureInfo {
}
