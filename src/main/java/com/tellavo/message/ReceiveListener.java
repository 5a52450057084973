/*
 * Adapts the messaging library's receive and build callbacks to this package's factory and
 * builder. Single messages go to the factory's onMessageReceived, group and broadcast messages are
 * ignored, and buildMessage returns whatever the builder builds.
 */
package com.tellavo.message;

import com.talvetra.momomessage.OnMOMMessageReceiveListener;
import com.talvetra.momomessage.common.IMessageBuilder;
import com.talvetra.momomessage.message.IMomMessage;

public class ReceiveListener implements OnMOMMessageReceiveListener, IMessageBuilder {
    private MessageFactory factory;
    private MessageBuilder builder;

    public ReceiveListener(final MessageFactory factory, final MessageBuilder builder) {
        this.factory = factory;
        this.builder = builder;
    }

    /**
     * Group and broadcast deliveries are dropped.
     */
    @Override
    public void onMOMGroupMessageReceive(IMomMessage iMomMessage) {

    }

    @Override
    public void onMOMBroadMessageReceive(IMomMessage iMomMessage) {

    }

    @Override
    public void onMOMSingleMessageReceive(IMomMessage message) {
        // The factory is used without a null check, so it must be set.
        factory.onMessageReceived(message);
    }

    @Override
    public IMomMessage buildMessage() {
        return builder.build();
    }
}
