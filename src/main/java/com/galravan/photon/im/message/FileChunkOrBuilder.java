/*
 * Common read-side type of FileChunk and its Builder, adding no methods.
 */
package com.galravan.photon.im.message;

public interface FileChunkOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
