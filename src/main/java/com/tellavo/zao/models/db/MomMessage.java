/*
 * Stores one chat message as a row of mom_message and as an IMomMessage, so message code working
 * on the base type can read and change it through the overridden accessors. The fields map one to
 * one onto the columns MomMessageDao creates. session_id, sendStateCode and tip have no override
 * and are reached only through MomMessage itself. The class is also Serializable.
 */
package com.tellavo.zao.models.db;

import com.talvetra.momomessage.message.IMomMessage;

import java.io.Serializable;

/**
 * Entity for table "mom_message": one chat message (id is the IM message id), with the
 * session it belongs to and its send state.
 */
public class MomMessage extends IMomMessage implements Serializable {

    /**
     * Primary key of the table. The column is TEXT NOT NULL, so a message must have an id before
     * it is inserted.
     */
    private String id;
    /**
     * The snake-case name is kept as is, and the DAO uses the same spelling in Session_id and
     * getSession_id.
     */
    private String session_id;
    private String action;
    private String from;
    private String to;
    private int type;
    private String data;
    /**
     * time and expires are primitive longs bound to NOT NULL columns, so a new instance holds 0
     * for both.
     */
    private long time;
    private long expires;
    /**
     * The booleans here are written to the database as 1 or 0.
     */
    private boolean saveDb;
    private boolean check;
    private int sendState;
    private int sendStateCode;
    private String tip;

    public MomMessage() {
    }

    /**
     * Full constructor taking every column in table order, from id through tip.
     */
    public MomMessage(String id, String session_id, String action, String from, String to,
            int type, String data, long time, long expires, boolean saveDb, boolean check,
            int sendState, int sendStateCode, String tip) {
        this.id = id;
        this.session_id = session_id;
        this.action = action;
        this.from = from;
        this.to = to;
        this.type = type;
        this.data = data;
        this.time = time;
        this.expires = expires;
        this.saveDb = saveDb;
        this.check = check;
        this.sendState = sendState;
        this.sendStateCode = sendStateCode;
        this.tip = tip;
    }

    /**
     * The overrides of IMomMessage start here. Each one only reads or writes its matching field,
     * with no checks.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getExpires() {
        return expires;
    }

    @Override
    public void setExpires(long expires) {
        this.expires = expires;
    }

    @Override
    public boolean isSaveDb() {
        return saveDb;
    }

    @Override
    public void setSaveDb(boolean saveDb) {
        this.saveDb = saveDb;
    }

    @Override
    public boolean isCheck() {
        return check;
    }

    @Override
    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public int getSendState() {
        return sendState;
    }

    @Override
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getSendStateCode() {
        return sendStateCode;
    }

    public void setSendStateCode(int sendStateCode) {
        this.sendStateCode = sendStateCode;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
