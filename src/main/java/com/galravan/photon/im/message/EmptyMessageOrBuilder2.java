/*
 * Common read-side type of EmptyMessage2 and its Builder, with no methods.
 */
package com.galravan.photon.im.message;

public interface EmptyMessageOrBuilder2 extends com.google.protobuf.MessageLiteOrBuilder {
}
