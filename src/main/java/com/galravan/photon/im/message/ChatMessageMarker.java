package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by ChatMessage6 and its builder; adds nothing beyond MessageLiteOrBuilder.
 */
public interface ChatMessageMarker extends MessageLiteOrBuilder {
}
