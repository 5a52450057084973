/*
 * Read-side interface shared by TagList and its Builder; it adds no accessors.
 */
package com.galravan.photon.im.message;

public interface TagListOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
