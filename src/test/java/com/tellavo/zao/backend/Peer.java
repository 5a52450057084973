package com.tellavo.zao.backend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Test side of the backend stand-in: makes users and acts as one of them through the stand-in's API. */
public final class Peer {
    public final String id;
    public final String phone;
    private final String session;

    private Peer(Store.User u) {
        id = u.id;
        phone = u.phone.substring(2);
        session = BackendServer.store().newSession(u);
    }

    /** A new registered user with a phone number of its own. */
    public static Peer create(String name) {
        com.tellavo.zao.host.Backend.start();
        Store s = BackendServer.store();
        synchronized (s) {
            Store.User u = s.newUser(false, name);
            u.phone = "86" + (13900000000L + s.users.size());
            s.phoneUsers.put(u.phone, u.id);
            return new Peer(u);
        }
    }

    /** Signs this user in on another device through the stand-in's SMS login: every other session of the user ends. */
    public void loginElsewhere() throws Exception {
        call("v1/account/code/send", "phone", phone, "country", "86");
        call("v1/account/code/verify", "phone", phone, "country", "86", "code", com.tellavo.zao.host.Backend.smsCode(phone));
    }

    /** Uploads a face photo and makes it this user's face, as the face screens do on the user's own device. */
    public void setFace() throws Exception {
        String boundary = "peer" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.base + "v1/upload/feature/index").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "SESSIONID=" + session);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"thumb\"; filename=\"face.png\"\r\nContent-Type: image/png\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            o.write(new byte[64]);
            o.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        call("v1/user/feature/set", "featureid", com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonObject("data").get("featureid").getAsString());
    }

    /** POSTs a plain form as this user; returns the answer's JSON text. */
    public String call(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "SESSIONID=" + session);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
