/*
 * Factory that NewMessageHandler calls to create one IMomMessage per received message.
 */
package com.talvetra.momomessage.common;

import com.talvetra.momomessage.message.IMomMessage;

public interface IMessageBuilder {
    public IMomMessage buildMessage();
}
