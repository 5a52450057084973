/*
 * Empty read interface shared by FileContent and its Builder; it declares no accessors.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface FileContentOrBuilder
  extends MessageLiteOrBuilder
{}
