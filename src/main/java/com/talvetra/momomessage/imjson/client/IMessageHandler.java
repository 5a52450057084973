/*
 * Extends the core handler interface with packet matching and namespace registration; Callback
 * receives list-type and list-version values, one pair at a time or as a map.
 */
package com.talvetra.momomessage.imjson.client;

import com.talvetra.im.IMJPacket;

import java.util.Map;

public interface IMessageHandler extends com.talvetra.im.IMessageHandler {
    public interface Callback {
        public void onMessageSaved(String lt, long lv);
        public void onMessageSaved(Map<String,Long> versionMap);
    }

    public boolean matchReceive(IMJPacket packet) throws Exception;

    /** 注册和回调方法 */
    public void registerHandler(String namespace, IMessageHandler handler);

}
