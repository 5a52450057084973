/*
 * Adds no members beyond the protobuf lite message-or-builder contract.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReservedMessageMarker extends MessageLiteOrBuilder {
}
