/*
 * Shared type for EmptyMessage3 and its builder; it declares no members of its own.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EmptyMessageMarker extends MessageLiteOrBuilder {
}
