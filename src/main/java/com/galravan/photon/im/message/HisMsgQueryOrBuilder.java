/*
 * Empty protobuf-lite read interface that adds no members to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface HisMsgQueryOrBuilder
  extends MessageLiteOrBuilder
{}
