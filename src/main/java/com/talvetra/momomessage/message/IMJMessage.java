/*
 * IMJPacket subclass that keeps its message fields in the inherited jsonObj. Each getter reads a
 * key with opt*, so a missing key yields 0 or an empty string. Each setter puts into the same
 * object and ignores JSONException. NewMessageHandler builds one from every received packet and
 * clones it before handing it to the main thread.
 */
package com.talvetra.momomessage.message;

import android.os.Parcel;

import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.imjson.client.util.IMJToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message相关类 <br>
 * 此类继承于{@link IMJPacket}具有IMJ协议的基本属性，增加了Message的一些业务属性
 * 
 */
public class IMJMessage extends IMJPacket implements Cloneable {

    public IMJMessage() {
        super();
    }

    public IMJMessage(Parcel in) {
        super(in);
    }

    /**
     * Uses the given object as the backing JSON.
     */
    public IMJMessage(JSONObject json) {
        this.jsonObj = json;
    }


    /**
     * 将包的属性设置到message中
     *
     * @param packet
     */
    public void setPacket(IMJPacket packet) {
        // Replaces the backing JSON with the packet's, so values set earlier on the old object are
        // no longer seen.
        this.jsonObj = packet.getJSONObject();
    }

    /**
     * Set Send State
     *
     * @param state
     */
    public void setSendState(int state) {
        try {
            this.jsonObj.put(IMJToken.SendState, state);
        } catch (JSONException e) {
        }
    }

    public int getSendState() {
        return this.jsonObj.optInt(IMJToken.SendState);
    }

    /**
     * 恢复jsonObj
     */
    public void readFromParcel(Parcel in){
        // The parcel must hold the JSON text; on a JSONException the previous jsonObj is kept.
        try {
            this.jsonObj = new JSONObject(in.readString());
        } catch (JSONException e) {
        }
    }

    public long getTime() {
        return this.jsonObj.optLong(IMJToken.MessageTime);
    }

    /**
     * 设置消息时间
     *
     * @param time
     */
    public void setTime(long time) {
        try {
            this.jsonObj.put(IMJToken.MessageTime, time);
        } catch (JSONException e) {
        }
    }

    public String getLt() {
        return this.jsonObj.optString(IMJToken.ListType);
    }

    public long getLv() {
        return this.jsonObj.optLong(IMJToken.ListVersion);
    }

    public void setLt(String lt) {
        try {
            this.jsonObj.put(IMJToken.ListType, lt);
        } catch (JSONException e) {
        }
    }

    public void setLv(long lv) {
        try {
            this.jsonObj.put(IMJToken.ListVersion, lv);
        } catch (JSONException e) {
        }
    }

    /**
     * A CloneNotSupportedException here makes NewMessageHandler drop the whole batch.
     */
    public IMJMessage clone() throws CloneNotSupportedException {
        return (IMJMessage) super.clone();
    }
}
