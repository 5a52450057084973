/*
 * Stand-in for the Photon push SDK's notification message (not served by Maven Central).
 */
package com.galravan.photon.push.notification;

public class MoNotify {
    public String channelId;
    public String action;
}
