/*
 * Supplies a message on demand; ReceiveListener hands its buildMessage calls here.
 */
package com.tellavo.message;

import com.talvetra.momomessage.message.IMomMessage;

/**
 * 消息创建器
 */
public interface MessageBuilder {
    IMomMessage build();
}
