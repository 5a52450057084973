package com.tellavo.zao.util.event.model;

import com.tellavo.zao.models.db.MomMessage;

/**
 * A chat message arrived (posted by MessageManager); the type is the message type. It is also
 * the data/im MessageEvent the chat screens subscribe to.
 */
public class MessageEvent extends com.tellavo.zao.util.event.im.MessageEvent {

    public MessageEvent(MomMessage message, int type) {
        super(message, type);
    }
}
