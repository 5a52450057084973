// Stand-in for the native momocv SDK (com.momocv.express.SingleExpressInfo): 0 = eye closed, mouth 0 = neutral.
package com.momocv.express;

public class SingleExpressInfo {
    public int lefteye_;
    public int righteye_;
    public int mouth_;
}
