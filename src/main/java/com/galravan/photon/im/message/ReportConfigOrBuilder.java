/*
 * Marker view implemented by ReportConfig and its Builder alike.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReportConfigOrBuilder
        extends MessageLiteOrBuilder {
}
