/*
 * Turns the messaging library's send-state reports into calls on a SendStateCallback, first asking
 * the factory for a message built from the same values. Either collaborator may be null.
 */
package com.tellavo.message;

import com.talvetra.momomessage.OnSendMessageStateListener;
import com.talvetra.momomessage.message.IMomMessage;

public class SendStateListener implements OnSendMessageStateListener {
    private SendStateCallback callback;
    private MessageFactory factory;

    public SendStateListener(final SendStateCallback callback, final MessageFactory factory) {
        this.callback = callback;
        this.factory = factory;
    }

    @Override
    public void sendMessageState(final String type, final int otype, final int code, final String message) {
        // Without a factory the message stays null, but the callback is still called.
        IMomMessage mmessage = null;
        if (factory != null) {
            mmessage = factory.createMessage(type, otype, code, message);
        }

        if (callback != null) {
            // States 0 to 3 map to sent, sending, retry and failed, so otype 2 calls onRetry; any
            // other value calls nothing, though a message may already have been created.
            switch (otype) {
                case 0:
                    callback.onSent(mmessage, type, otype, code, message);
                    break;
                case 1:
                    callback.onSending(mmessage, type, otype, code, message);
                    break;
                case 2:
                    callback.onRetry(mmessage, type, otype, code, message);
                    break;
                case 3:
                    callback.onFailed(mmessage, type, otype, code, message);
                    break;
            }
        }
    }
}
