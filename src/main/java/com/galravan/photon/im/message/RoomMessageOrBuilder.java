/*
 * Marker interface for RoomMessage and its Builder; it adds nothing to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface RoomMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
