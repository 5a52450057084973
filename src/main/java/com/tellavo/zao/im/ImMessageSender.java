/*
 * Holds one shared sender that passes messages to the MOM client with a SendStateListener and then
 * records each one as sent through the configured MessageFactory.
 */
package com.tellavo.zao.im;

import com.tellavo.message.MessageFactory;
import com.tellavo.message.SendStateCallback;
import com.tellavo.message.SendStateListener;
import com.talvetra.momomessage.MOMManager;
import com.talvetra.momomessage.message.IMomMessage;

public class ImMessageSender {

    private static ImMessageSender instance;

    private MessageFactory handler;

    public static ImMessageSender getInstance() {
        if (null == instance) {
            instance = new ImMessageSender();
        }
        return instance;
    }

    /**
     * The handler must be set before this call, since it is given to the listener and called right
     * after the send request.
     */
    public void sendMessage(IMomMessage message, SendStateCallback callback) {
        MOMManager.getInstance().getMomClient().sendMessage(message, new SendStateListener(callback, handler));
        message.setSendState(1);
        handler.onMessageSent(message);
    }

    public MessageFactory getHandler() {
        return handler;
    }

    public void setHandler(MessageFactory handler) {
        this.handler = handler;
    }
}
