/*
 * Stand-in for the Photon push SDK's pass-through message (not served by Maven Central).
 */
package com.galravan.photon.push.msg;

public class MoMessage {
    public String content;

    @Override
    public String toString() {
        return "MoMessage{content=" + content + "}";
    }
}
