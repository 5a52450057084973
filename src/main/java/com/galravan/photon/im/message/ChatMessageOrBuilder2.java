/*
 * Read interface for ChatMessage2 and its Builder, adding no methods.
 */
package com.galravan.photon.im.message;

public interface ChatMessageOrBuilder2 extends com.google.protobuf.MessageLiteOrBuilder {
}
