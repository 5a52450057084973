/*
 * Read-side interface that adds no accessors to the protobuf-lite base.
 */
package com.galravan.photon.im.message;

public interface SyncOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
