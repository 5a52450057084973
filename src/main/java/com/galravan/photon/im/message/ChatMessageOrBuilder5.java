/*
 * Marker interface for ChatMessage5 and its builder; declares no accessors.
 */
package com.galravan.photon.im.message;

public interface ChatMessageOrBuilder5 extends com.google.protobuf.MessageLiteOrBuilder {
}
