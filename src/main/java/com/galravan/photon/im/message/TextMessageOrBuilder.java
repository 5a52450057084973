/*
 * Read view shared by TextMessage and its builder, adding nothing of its own.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextMessageOrBuilder extends
        MessageLiteOrBuilder {
}
