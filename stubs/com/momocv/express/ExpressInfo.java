// Stand-in for the native momocv SDK (com.momocv.express.ExpressInfo).
package com.momocv.express;

public class ExpressInfo {
    public SingleExpressInfo[] express_infos_;
}
