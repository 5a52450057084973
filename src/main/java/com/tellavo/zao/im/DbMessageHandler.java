/*
 * Connects the messaging library's callbacks to local storage: send results update the latest
 * stored record with that id, sent messages are saved, and received ones get a session id before
 * MessageManager stores them.
 */
package com.tellavo.zao.im;

import android.text.TextUtils;

import com.tellavo.message.MessageFactory;
import com.tellavo.message.MessageKeys;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.util.message.MessageManager;
import com.talvetra.momomessage.message.IMomMessage;

public class DbMessageHandler implements MessageFactory {

    @Override
    public IMomMessage createMessage(String id, int sendState, int sendStateCode, String error) {
        MomMessage record = MessageManager.findLatestMessage(id);
        if (record == null) {
            return null;
        }
        record.setTip(error);
        record.setSendState(sendState);
        record.setSendStateCode(sendStateCode);
        MessageManager.save(record);
        return record;
    }

    @Override
    public void onMessageSent(IMomMessage message) {
        MessageManager.saveIMessage(message);
    }

    @Override
    public void onMessageReceived(IMomMessage message) {
        MomMessage momMessage = (MomMessage) message;
        String from = momMessage.getFrom();
        String to = momMessage.getTo();
        String sessionId;
        // The session is keyed by the other party: if user u1 sends to u2, the key comes from u2,
        // and if u2 sends to u1, the key comes from u2 as well.
        if (TextUtils.equals(from, AccountManager.getInstance().getCurrentUser().getUserId())) {
            sessionId = MessageKeys.toMsgKey(to);
        } else {
            sessionId = MessageKeys.toMsgKey(from);
        }
        momMessage.setSession_id(sessionId);
        MessageManager.onMessageReceived(momMessage, sessionId);
    }
}
