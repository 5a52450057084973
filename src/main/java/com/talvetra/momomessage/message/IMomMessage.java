/*
 * Abstract message model whose fields live in subclasses; only list type and version are stored
 * here. getPacket and setMessage convert between those fields and the IMJToken JSON keys.
 * NewMessageHandler calls setMessage on each new instance from IMessageBuilder, then reads
 * getAction to choose a listener.
 */
package com.talvetra.momomessage.message;

import com.talvetra.momomessage.imjson.client.util.IMJToken;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMomMessage {

    private String lt;
    private long lv;
    /**
     * 消息需要STATE时的定义开始
     */
    public static final int MESSAGE_STATE_DEFAULT = 0;
    /**
     * Integer states meant for setSendState and getSendState.
     */
    public static final int MESSAGE_STATE_SENDING = 1;
    public static final int MESSAGE_STATE_SENT = 2;
    public static final int MESSAGE_STATE_FAILED = 3;
    public static final int MESSAGE_CONTENT_TYPE_TEXT = 1;
    public static final int MESSAGE_CONTENT_TYPE_IMAGE = 2;
    /**
     * 消息需要STATE时的定义结束
     */
    public static final String MESSAGE_SINGLE_CHAT = "msg";
    /**
     * These action values are compared in NewMessageHandler.process to pick the single, group or
     * Broad listener method.
     */
    public static final String MESSAGE_GROUP = "gmsg";
    public static final String MESSAGE_BDMSG = "bdmsg";

    public String getLt() {
        return lt;
    }

    public long getLv() {
        return lv;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public void setLv(long lv) {
        this.lv = lv;
    }

    public abstract String getId();

    public abstract String getAction();

    public abstract String getFrom();

    public abstract String getTo();

    public abstract String getData();

    public abstract boolean isCheck();

    public abstract boolean isSaveDb();

    public abstract long getTime();

    public abstract int getType();

    public abstract long getExpires();

    public abstract void setId(String id);

    public abstract void setAction(String action);

    public abstract void setFrom(String from);

    public abstract void setTo(String to);

    public abstract void setType(int type);

    public abstract void setData(String data);

    public abstract void setSaveDb(boolean savedb);

    public abstract void setCheck(boolean check);

    public abstract void setTime(long time);

    public abstract void setExpires(long time);

    public abstract int getSendState();

    public abstract void setSendState(int state);

    /**
     * Booleans are written as the strings "1" and "0". Under org.json, a null passed to put
     * removes the key, so a null id or data is left out of the packet.
     */
    public JSONObject getPacket() throws JSONException {

        JSONObject json = new JSONObject();
        json.put(IMJToken.ID, getId());
        json.put(IMJToken.Action, getAction());
        json.put(IMJToken.Type, getType());
        json.put(IMJToken.From, getFrom());
        json.put(IMJToken.To, getTo());
        json.put(IMJToken.Data, getData());
        json.put(IMJToken.MessageTime, getTime());
        json.put(IMJToken.ListType, getLt());
        json.put(IMJToken.ListVersion, getLv());
        json.put(IMJToken.SaveDb, isSaveDb() ? "1" : "0");
        json.put(IMJToken.Expires, getExpires());
        json.put(IMJToken.Check, isCheck() ? "1" : "0");
        return json;
    }

    /**
     * Missing keys give "" or 0, except expires, which defaults to -1, and savedb and check, which
     * default to "1" and so to true. Any other value, such as "true", becomes false. Example:
     * {"savedb":"0"} yields saveDb false, check true and expires -1.
     */
    public void setMessage(JSONObject json) throws JSONException {
        setAction(json.optString(IMJToken.Action));
        setId(json.optString(IMJToken.ID));
        setType(json.optInt(IMJToken.Type));
        setFrom(json.optString(IMJToken.From));
        setTo(json.optString(IMJToken.To));
        setData(json.optString(IMJToken.Data));
        setTime(json.optLong(IMJToken.MessageTime));
        setLt(json.optString(IMJToken.ListType));
        setLv(json.optLong(IMJToken.ListVersion));
        setSaveDb(json.optString(IMJToken.SaveDb, "1").equals("1") ? true : false);
        setExpires(json.optLong(IMJToken.Expires, -1));
        setCheck(json.optString(IMJToken.Check, "1").equals("1") ? true : false);
    }
}
