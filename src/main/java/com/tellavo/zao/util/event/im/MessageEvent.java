package com.tellavo.zao.util.event.im;

import com.tellavo.zao.models.db.MomMessage;

/**
 * A chat message arrived; see util.event.data.MessageEvent.
 */
public class MessageEvent extends com.tellavo.zao.util.event.data.MessageEvent {

    public MessageEvent(MomMessage message, int type) {
        super(message, type);
    }
}
