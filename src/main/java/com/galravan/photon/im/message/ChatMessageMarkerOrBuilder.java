/*
 * Empty protobuf-lite read interface that adds nothing to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface ChatMessageMarkerOrBuilder
  extends MessageLiteOrBuilder
{}
