/*
 * Adds no members to MessageLiteOrBuilder; both ChatMessage and its Builder implement it.
 */
package com.galravan.photon.im.message;

public interface ChatMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
