/*
 * Read-side interface shared by the room join request and its builder.
 */
package com.galravan.photon.im.message;

public interface RoomJoinRequestOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
