/*
 * Builds messages from send-state values and hears about messages; SendStateListener calls
 * createMessage and ReceiveListener calls onMessageReceived.
 */
package com.tellavo.message;

import com.talvetra.momomessage.message.IMomMessage;

public interface MessageFactory {

    IMomMessage createMessage(final String key, final int state, final int code, final String detail);

    void onMessageSent(final IMomMessage message);

    void onMessageReceived(final IMomMessage message);
}
