/*
 * Holds the state of one chat session, which SessionDao persists and a list of sessions can
 * display. The status, unread count and last message time are primitives. These three are stored
 * in NOT NULL columns and default to 0 in a new Session(). The User and the last MomMessage are
 * objects that the DAO stores as text. The last message's text and time also get their own fields
 * and columns. Because the class is Serializable, sending it as an Intent extra needs User and
 * MomMessage to be serializable as well.
 */
package com.tellavo.zao.models.db;

import com.tellavo.zao.models.account.User;

import java.io.Serializable;

/**
 * Entity for table "session": one row per chat session (session_id is "<userid>_msg"). The user
 * and the last message are stored as JSON text. Serializable, as ChatActivity passes it as an
 * Intent extra.
 */
public class Session implements Serializable {

    /**
     * The primary key of the session table; the entity must have it set before it is inserted.
     */
    private String session_id;
    private int status;
    public User user;
    /**
     * Stored in the table as JSON text through MomMessageConverter, and kept alongside lastMsgText
     * and lastMsgTime, which have their own columns.
     */
    public MomMessage lastMsg;
    public int unreadCount;
    public String lastMsgText;
    /**
     * Kept as a long in an INTEGER NOT NULL column, so a session without a time is stored as 0.
     */
    public long lastMsgTime;

    public Session() {
    }

    public Session(String session_id, int status, User user, MomMessage lastMsg, int unreadCount,
            String lastMsgText, long lastMsgTime) {
        this.session_id = session_id;
        this.status = status;
        this.user = user;
        this.lastMsg = lastMsg;
        this.unreadCount = unreadCount;
        this.lastMsgText = lastMsgText;
        this.lastMsgTime = lastMsgTime;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MomMessage getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(MomMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMsgText() {
        return lastMsgText;
    }

    public void setLastMsgText(String lastMsgText) {
        this.lastMsgText = lastMsgText;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }
}
