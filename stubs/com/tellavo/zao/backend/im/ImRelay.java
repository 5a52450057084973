// Stand-in for the chat (IM) server: relays chat messages between the users of the backend stand-in.
// Runs in process. Both client paths reach it: the Photon client stand-in (com.galravan.photon.im)
// and the IMJ connection stand-in (com.talvetra.im). A message travels as the wire bytes of a
// ChatMessage6 (the custom message: id, fr, to, time, data = FileChunk{arg1 = type, data = payload}).
// Messages to a user who is not connected wait in a queue until that user logs in. A message between
// two users where one has blocked the other is not delivered. When a user's session ends (signed in
// elsewhere, signed out), the relay drops that user's connection and tells the client.
package com.tellavo.zao.backend.im;

import com.galravan.photon.im.message.ChatMessage6;
import com.galravan.photon.im.message.FileChunk;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

public final class ImRelay {

    /** A connected client; deliver gets the ChatMessage6 bytes addressed to its user. */
    public interface Connection {
        void deliver(byte[] chatMessage);

        /** The server dropped this connection: its user's session ended. */
        default void dropped() {
        }
    }

    private static final ImRelay INSTANCE = new ImRelay();

    private final Map<String, Connection> online = new HashMap<>();
    private final Map<String, List<byte[]>> pending = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<ChatMessage6> log = new ArrayList<>();
    private volatile BiPredicate<String, String> blocked = (from, to) -> false;

    public static ImRelay get() {
        return INSTANCE;
    }

    /** The backend hands this token out with the IM login answer; login then checks it. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(userId, token);
        return token;
    }

    /** False when a token was issued for the user and this one (as issued, or its SHA-1 hex) differs. */
    public boolean login(String userId, String token, Connection connection) {
        String issued = tokens.get(userId);
        if (userId == null || (issued != null && !issued.equals(token) && !sha1Hex(issued).equals(token))) {
            return false;
        }
        List<byte[]> queued;
        synchronized (this) {
            online.put(userId, connection);
            queued = pending.remove(userId);
        }
        if (queued != null) {
            for (byte[] m : queued) {
                connection.deliver(m);
            }
        }
        return true;
    }

    public synchronized void logout(String userId, Connection connection) {
        if (online.get(userId) == connection) {
            online.remove(userId);
        }
    }

    /** The backend's block list: true when one of the two users has blocked the other. */
    public void setBlocked(BiPredicate<String, String> blocked) {
        this.blocked = blocked;
    }

    /** The user's session ended: drops the user's connection and tells its client. */
    public void drop(String userId) {
        Connection c;
        synchronized (this) {
            c = online.remove(userId);
        }
        if (c != null) {
            c.dropped();
        }
    }

    public synchronized boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    /** Relays one message (none between users where one blocked the other); returns the server time it was stamped with. */
    public long send(byte[] chatMessage) throws Exception {
        ChatMessage6 in = ChatMessage6.parser().parseFrom(chatMessage);
        long time = in.time_ > 0 ? in.time_ : System.currentTimeMillis();
        if (blocked.test(in.fr_, in.to_)) {
            return time;
        }
        ChatMessage6 stamped = ChatMessage6.newBuilderFrom(in).setTime(time).build();
        byte[] out = stamped.toByteArray();
        Connection target;
        synchronized (this) {
            log.add(stamped);
            target = online.get(stamped.to_);
            if (target == null) {
                List<byte[]> q = pending.get(stamped.to_);
                if (q == null) {
                    q = new ArrayList<>();
                    pending.put(stamped.to_, q);
                }
                q.add(out);
            }
        }
        if (target != null) {
            target.deliver(out);
        }
        return time;
    }

    /** For the backend stand-in's API: a user sends a chat message (type and data as the app stores them). */
    public String send(String from, String to, int type, String data) throws Exception {
        String id = UUID.randomUUID().toString();
        send(encode(id, from, to, System.currentTimeMillis(), type, data));
        return id;
    }

    /** Messages between two users (either direction), oldest first. */
    public synchronized List<ChatMessage6> history(String userA, String userB) {
        List<ChatMessage6> out = new ArrayList<>();
        for (ChatMessage6 m : log) {
            if ((userA.equals(m.fr_) && userB.equals(m.to_)) || (userB.equals(m.fr_) && userA.equals(m.to_))) {
                out.add(m);
            }
        }
        return out;
    }

    private static String sha1Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encode(String id, String from, String to, long time, int type, String data) {
        FileChunk body = FileChunk.newBuilder().setArg1(type)
                .setData(ByteString.copyFromUtf8(data == null ? "" : data)).build();
        return ChatMessage6.newBuilder().setId(id).setFr(from).setTo(to).setTime(time)
                .setData(body).build().toByteArray();
    }
}
