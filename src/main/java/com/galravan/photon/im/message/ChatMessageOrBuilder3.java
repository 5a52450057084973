/*
 * Common read-side type of ChatMessage3 and its Builder, declaring no methods.
 */
package com.galravan.photon.im.message;

public interface ChatMessageOrBuilder3 extends com.google.protobuf.MessageLiteOrBuilder {
}
