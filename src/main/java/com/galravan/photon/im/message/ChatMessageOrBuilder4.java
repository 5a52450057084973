/*
 * Common type for ChatMessage4 and its Builder; adds nothing to MessageLiteOrBuilder.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public  interface ChatMessageOrBuilder4 extends MessageLiteOrBuilder {
}
