/*
 * Marker type shared by BadgeMessage and its builder; it declares nothing itself.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface BadgeMarker extends MessageLiteOrBuilder {
}
