/*
 * Marker interface for ChannelVersions and its builder; declares no accessors.
 */
package com.galravan.photon.im.message;

public interface ChannelVersionsOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
