// Stand-in for the Photon IM SDK's message (com.galravan.photon.im), with the fields NewImClient uses.
package com.galravan.photon.im;

public class PhotonIMMessage {
    public String id;
    public String from;
    public String to;
    public String chatWith;
    public int chatType;
    public int messageType;
    public long time;
    public Object body;
}
