// Stand-in for the native momocv SDK (com.momocv.barenessdetect.BarenessDetectInfo)
package com.momocv.barenessdetect;

public class BarenessDetectInfo {
    public int ret_state_;
}
