/*
 * Marker interface for LocationMessage and its Builder; it adds nothing to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LocationMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
