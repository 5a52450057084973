// Stand-in for the IMJ client SDK's "set" packet dispatcher (com.talvetra.im): routes by namespace.
package com.talvetra.im;

import java.util.HashMap;
import java.util.Map;

public class SetHandler implements IMessageHandler {
    private final Map<String, IMessageHandler> handlers = new HashMap<>();

    public synchronized void registerHandler(String ns, IMessageHandler handler) {
        handlers.put(ns, handler);
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws Exception {
        IMessageHandler h;
        synchronized (this) {
            h = handlers.get(packet.getNameSpace());
        }
        return h != null && h.matchReceive(packet);
    }
}
