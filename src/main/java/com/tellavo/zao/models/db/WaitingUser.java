/*
 * Pairs a session_id with a User, with getters and setters for both.
 */
package com.tellavo.zao.models.db;

import com.tellavo.zao.models.account.User;

/**
 * Entity for table "waiting_user": a user waiting in a session.
 */
public class WaitingUser {

    /**
     * The session id that the waiting user belongs to.
     */
    private String session_id;
    private User user;

    public WaitingUser() {
    }

    public WaitingUser(String session_id, User user) {
        this.session_id = session_id;
        this.user = user;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
