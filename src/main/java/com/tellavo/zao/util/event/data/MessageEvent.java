package com.tellavo.zao.util.event.data;

import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.util.event.model.BaseEvent;

/**
 * A chat message arrived; the type is the message type.
 */
public class MessageEvent extends BaseEvent {

    public MessageEvent(MomMessage message, int type) {
        super(type, message);
    }

    public MomMessage getMessage() {
        return (MomMessage) data;
    }
}
