// Stand-in for the native momocv SDK (com.momocv.handgesture.HandGestureParams)
package com.momocv.handgesture;

import com.momocv.BaseParams;

public class HandGestureParams extends BaseParams {
    public int handgesture_type_;
}
