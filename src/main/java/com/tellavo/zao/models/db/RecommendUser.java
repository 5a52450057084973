package com.tellavo.zao.models.db;

import com.tellavo.zao.models.account.User;

/**
 * Entity for table "recommend_user": a recommended user, keyed by its session key
 * ("<userid>_msg"), with the user stored as JSON text.
 */
public class RecommendUser {

    private String msgKey;
    public User user;

    public RecommendUser() {
    }

    public RecommendUser(String msgKey, User user) {
        this.msgKey = msgKey;
        this.user = user;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
