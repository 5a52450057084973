/*
 * Marker view implemented by ImageInfo and its Builder alike.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ImageInfoOrBuilder
        extends MessageLiteOrBuilder {
}
