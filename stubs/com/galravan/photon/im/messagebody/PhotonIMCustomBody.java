// Stand-in for the Photon IM SDK's custom message body (com.galravan.photon.im.messagebody).
package com.galravan.photon.im.messagebody;

public class PhotonIMCustomBody {
    public int arg1;
    public int arg2;
    public byte[] data;
}
