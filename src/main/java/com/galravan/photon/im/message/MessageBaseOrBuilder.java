/*
 * Lite message-or-builder interface that declares no methods of its own.
 */
package com.galravan.photon.im.message;

public interface MessageBaseOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
