// Stand-in for the native SeldeVia face SDK (com.seldevia.SeldeViaMMFrame): one image frame.
package com.seldevia;

public class SeldeViaMMFrame {
    public int width_;
    public int height_;
    public int step_;
    public int format_;
    public int data_len_;
    public byte[] data_ptr_;
}
