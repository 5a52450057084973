/*
 * Supplies empty MomMessage objects wherever the library builds incoming messages, as
 * OldImClient's ReceiveListener does.
 */
package com.tellavo.zao.im;

import com.tellavo.message.MessageBuilder;
import com.tellavo.zao.models.db.MomMessage;
import com.talvetra.momomessage.message.IMomMessage;

public class MomMessageFactory implements MessageBuilder {

    @Override
    public IMomMessage build() {
        return new MomMessage();
    }
}
