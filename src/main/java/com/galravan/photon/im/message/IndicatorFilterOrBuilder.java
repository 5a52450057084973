/*
 * Marker view implemented by IndicatorFilter and its Builder alike.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface IndicatorFilterOrBuilder
        extends MessageLiteOrBuilder {
}
