/*
 * Empty read interface shared by MessageReceipt and its Builder; it declares no accessors.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface MessageReceiptOrBuilder
  extends MessageLiteOrBuilder
{}
