/*
 * Read view shared by LoginRequest and its builder, adding nothing of its own.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LoginRequestOrBuilder extends
        MessageLiteOrBuilder {
}
