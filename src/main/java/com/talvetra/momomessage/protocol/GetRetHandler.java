/*
 * Routes reply packets to per-request handlers keyed by id plus namespace. GetResultTask registers
 * a handler before sending and unregisters it when done. matchReceive returns false when the
 * packet lacks either part or nothing is registered for the key.
 */
package com.talvetra.momomessage.protocol;

import android.text.TextUtils;

import com.talvetra.im.IMJPacket;
import com.talvetra.im.IMessageHandler;

import java.util.HashMap;
import java.util.Map;

public class GetRetHandler implements IMessageHandler {

    /**
     * The key is the id followed by the namespace, so id "a1" and namespace "b" give "a1b"; every
     * access synchronizes on this.
     */
    private Map<String, IMessageHandler> mMessageHandlers = new HashMap<String, IMessageHandler>();

    @Override
    public boolean matchReceive(IMJPacket packet) throws Exception {
        String to = packet.getNameSpace();
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        String id = packet.getId();
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        IMessageHandler handler = null;
        synchronized (this) {
            handler = mMessageHandlers.get(id + to);
        }
        if (handler != null && handler.matchReceive(packet)) {
            return true;
        }
        return false;
    }

    public void registerHandler(String id, String to, IMessageHandler handler) {
        synchronized (this) {
            mMessageHandlers.put(id + to, handler);
        }
    }

    public void unregisterHandler(String id, String to) {
        synchronized (this) {
            if (mMessageHandlers.containsKey(id + to)) {
                mMessageHandlers.remove(id + to);
            }
        }
    }

}
