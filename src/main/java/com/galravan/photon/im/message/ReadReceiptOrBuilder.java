/*
 * Read-side interface shared by the read receipt and its builder.
 */
package com.galravan.photon.im.message;

public interface ReadReceiptOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
