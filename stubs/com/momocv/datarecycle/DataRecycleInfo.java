// Stand-in for the native momocv SDK (com.momocv.datarecycle.DataRecycleInfo)
package com.momocv.datarecycle;

public class DataRecycleInfo {
    public byte[] datum_buf_;
    public int type_;
    public float score_;
}
