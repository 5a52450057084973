// Stand-in for the Photon IM SDK client (com.galravan.photon.im): logs in to the chat server stand-in
// (com.tellavo.zao.backend.im.ImRelay) and sends/receives custom messages through it, encoded as
// ChatMessage6 wire bytes. Callbacks run on the client's own thread, as the SDK's do.
package com.galravan.photon.im;

import android.content.Context;

import com.galravan.photon.im.message.ChatMessage6;
import com.galravan.photon.im.message.FileChunk;
import com.galravan.photon.im.messagebody.PhotonIMCustomBody;
import com.tellavo.zao.backend.im.ImRelay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotonIMClient {

    public interface PhotonIMStateListener {
        void onStateChange(int state, int reason, String msg);
    }

    public interface PhotonIMMessageReceiver {
        void onReceiveMessage(PhotonIMMessage message, String chatWith, long receiveTime);
    }

    public interface PhotonIMSendCallback {
        void onSent(int code, String msg, long time);
    }

    /** States reported to the listener: 1 logged in, 2 kicked (the server dropped the connection), 3 auth failed. */
    public static final int STATE_LOGGED_IN = 1;
    public static final int STATE_KICKED = 2;
    public static final int STATE_AUTH_FAILED = 3;

    private static final PhotonIMClient INSTANCE = new PhotonIMClient();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "photon-im");
        t.setDaemon(true);
        return t;
    });
    private PhotonIMStateListener stateListener;
    private PhotonIMMessageReceiver receiver;
    private String userId;
    private volatile boolean loggedIn;

    private final ImRelay.Connection connection = new ImRelay.Connection() {
        @Override
        public void deliver(byte[] bytes) {
            worker.execute(() -> onWire(bytes));
        }

        @Override
        public void dropped() {
            worker.execute(() -> {
                if (loggedIn) {
                    loggedIn = false;
                    if (stateListener != null) {
                        stateListener.onStateChange(STATE_KICKED, 0, "kicked");
                    }
                }
            });
        }
    };

    public static PhotonIMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setDBMode(int mode) {
    }

    public void setPhotonIMStateListener(PhotonIMStateListener listener) {
        this.stateListener = listener;
    }

    public void setPhotonIMMessageReceiver(PhotonIMMessageReceiver receiver) {
        this.receiver = receiver;
    }

    public void attachUserId(String userId) {
        this.userId = userId;
    }

    public void detachUserId() {
        this.userId = null;
    }

    public void login(String user, String token, Object extra) {
        worker.execute(() -> {
            loggedIn = ImRelay.get().login(user, token, connection);
            if (stateListener != null) {
                stateListener.onStateChange(loggedIn ? STATE_LOGGED_IN : STATE_AUTH_FAILED, 0, loggedIn ? null : "auth failed");
            }
        });
    }

    public void logout() {
        final String user = userId;
        loggedIn = false;
        worker.execute(() -> ImRelay.get().logout(user, connection));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Code 0 on success; -1 when not logged in or the message cannot be sent. */
    public void sendMessage(PhotonIMMessage message, PhotonIMSendCallback callback) {
        worker.execute(() -> {
            int code = -1;
            long time = System.currentTimeMillis();
            if (loggedIn && message.body instanceof PhotonIMCustomBody) {
                PhotonIMCustomBody body = (PhotonIMCustomBody) message.body;
                try {
                    time = ImRelay.get().send(ImRelay.encode(message.id, message.from, message.to,
                            message.time > 0 ? message.time : time, body.arg1,
                            body.data == null ? "" : new String(body.data)));
                    code = 0;
                } catch (Exception e) {
                    code = -1;
                }
            }
            if (callback != null) {
                callback.onSent(code, code == 0 ? null : "send failed", time);
            }
        });
    }

    private void onWire(byte[] bytes) {
        try {
            ChatMessage6 m = ChatMessage6.parser().parseFrom(bytes);
            PhotonIMMessage msg = new PhotonIMMessage();
            msg.id = m.id_;
            msg.from = m.fr_;
            msg.to = m.to_;
            msg.chatWith = m.fr_;
            msg.chatType = 1;
            msg.messageType = 1;
            msg.time = m.time_;
            FileChunk chunk = m.getData();
            PhotonIMCustomBody body = new PhotonIMCustomBody();
            body.arg1 = chunk.arg1_;
            body.arg2 = chunk.arg2_;
            body.data = chunk.data_.toByteArray();
            msg.body = body;
            if (receiver != null) {
                receiver.onReceiveMessage(msg, msg.chatWith, System.currentTimeMillis());
            }
        } catch (Exception ignored) {
            // a message that does not parse is dropped, as the SDK drops it
        }
    }
}
