// Stand-in for the IMJ client SDK's connection (com.talvetra.im): instead of a JSON socket to the
// address from the provider, it logs in to the chat server stand-in (com.tellavo.zao.backend.im.ImRelay).
// "msg" packets go out as ChatMessage6 wire bytes and come back in as "msg" packets for the handler
// registered under that action; "get"/"set" packets are answered locally (empty result / ok).
package com.talvetra.im;

import android.content.Context;

import com.galravan.photon.im.message.ChatMessage6;
import com.tellavo.zao.backend.im.ImRelay;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMJConnectionManager {
    private final Map<String, IMessageHandler> handlers = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imj-connection");
        t.setDaemon(true);
        return t;
    });
    private IMJConnectionAddressProvider addressProvider;
    private IMJEventListener eventListener;
    private AuthInfo authInfo;
    private volatile String user;

    private final ImRelay.Connection connection = bytes -> worker.execute(() -> onWire(bytes));

    private final TaskSender sender = packet -> {
        if (user == null) {
            return null;
        }
        JSONObject reply = new JSONObject();
        reply.put("id", packet.getId());
        if ("msg".equals(packet.getAction())) {
            long time = ImRelay.get().send(ImRelay.encode(packet.getId(), user, packet.optString("to"),
                    packet.optLong("mt", 0), packet.getType(), packet.optString("data")));
            reply.put("ec", 0);
            reply.put("t", time);
        } else {
            // Any action other than msg is answered here with ec 200, without reaching the relay.
            reply.put("ec", 200);
        }
        return new IMJPacket(reply.toString());
    };

    /**
     * The context is ignored.
     */
    public IMJConnectionManager(Context context) {
    }

    public synchronized void registerActionHandler(String action, IMessageHandler handler) {
        handlers.put(action, handler);
    }

    public void setAddressProvider(IMJConnectionAddressProvider provider) {
        this.addressProvider = provider;
    }

    public void setIMJEventListener(IMJEventListener listener) {
        this.eventListener = listener;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void startIMJ() {
        worker.execute(() -> {
            event(0);
            String name = authInfo == null ? null : authInfo.getUsername();
            Address address = addressProvider == null ? null : addressProvider.getAddress();
            // Login goes to the in-process relay with the username and token. The provider's
            // address is never connected to; it is only reported back as succeeded or failed.
            if (name != null && ImRelay.get().login(name, authInfo.getToken(), connection)) {
                user = name;
                if (addressProvider != null && address != null) {
                    addressProvider.connectSuccess(address);
                }
                event(1);
            } else {
                if (addressProvider != null && address != null) {
                    addressProvider.connectFailed(address);
                }
                event(3);
            }
        });
    }

    public void stopIMJ() {
        final String u = user;
        user = null;
        worker.execute(() -> {
            if (u != null) {
                ImRelay.get().logout(u, connection);
            }
            event(2);
        });
    }

    public void send(SendTask task) {
        worker.execute(() -> {
            if (task.process(sender)) {
                task.success();
            } else {
                task.failed();
            }
        });
    }

    /** Fire-and-forget packet: a "get" gets its final, empty "get_ret" answer. */
    public void post(String json) {
        worker.execute(() -> {
            try {
                JSONObject in = new JSONObject(json);
                if ("get".equals(in.optString("_"))) {
                    JSONObject ret = new JSONObject();
                    ret.put("_", "get_ret");
                    ret.put("id", in.optString("id"));
                    ret.put("ns", in.optString("ns"));
                    ret.put("ec", 200);
                    ret.put("remain", 0);
                    ret.put("data", "");
                    dispatch(new IMJPacket(ret.toString()));
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * The sync versions are dropped here; nothing is stored.
     */
    public void notifySyncMsgSaved(Map<String, Long> versions) {
    }

    /**
     * The key and version are dropped here; nothing is stored.
     */
    public void notifySyncMsgSaved(String key, long version) {
    }

    private void event(int e) {
        if (eventListener != null) {
            eventListener.onEvent(e, null);
        }
    }

    private void onWire(byte[] bytes) {
        try {
            ChatMessage6 m = ChatMessage6.parser().parseFrom(bytes);
            JSONObject p = new JSONObject();
            p.put("_", "msg");
            p.put("id", m.id_);
            p.put("fr", m.fr_);
            p.put("to", m.to_);
            p.put("type", m.getData().arg1_);
            p.put("data", m.getData().data_.toStringUtf8());
            p.put("mt", m.time_);
            dispatch(new IMJPacket(p.toString()));
        } catch (Exception ignored) {
        }
    }

    private void dispatch(IMJPacket packet) throws Exception {
        IMessageHandler h;
        synchronized (this) {
            h = handlers.get(packet.getAction());
        }
        if (h != null) {
            h.matchReceive(packet);
        }
    }
}
