// Stand-in for the native momocv SDK (com.momocv.BaseParams): parameters common to every detector.
package com.momocv;

public class BaseParams {
    public int rotate_degree_;
    public int restore_degree_;
    public boolean fliped_show_;
}
