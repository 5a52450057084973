/*
 * Builds outgoing MomMessage objects for the current user; a shared base fills sender, recipient,
 * current time, a recipient-keyed session id and the action before the type and payload are added.
 */
package com.tellavo.zao.im.client;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.models.db.MomMessage;
import com.google.gson.Gson;

public class ImMessageBuilder {
    public static MomMessage createTextMessage(String to, String text) {
        MomMessage message = createBaseMessage(to);
        message.setType(1001);
        message.setData(text);
        return message;
    }

    public static MomMessage createExpressionMessage(String to, Expression expression) {
        MomMessage message = createBaseMessage(to);
        message.setType(2003);
        // The expression is stored as its Gson JSON; MessageTextFormatter shows this type only as
        // a fixed label.
        String data = new Gson().toJson(expression);
        message.setData(data);
        return message;
    }

    /**
     * No id is set here; the send paths assign a random UUID when it is empty.
     */
    private static MomMessage createBaseMessage(String to) {
        MomMessage message = new MomMessage();
        String from = AccountManager.getInstance().getUserId();
        message.setFrom(from);
        message.setTo(to);
        message.setTime(System.currentTimeMillis());
        message.setSession_id(MessageKeys.toMsgKey(to));
        message.setAction("msg");
        return message;
    }
}
