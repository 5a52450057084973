/*
 * Common type for MessageAck and its Builder; adds nothing to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MessageAckOrBuilder extends MessageLiteOrBuilder {
}
