package com.tellavo.zao.models.account;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the phone sign-in / register: registered 0 means the number has no account yet and
 * registration goes on with registerId; otherwise session is the signed-in session.
 */
public class LoginRes {

    @SerializedName("registered")
    private int registered;
    @SerializedName("register_id")
    private String registerId;
    @SerializedName("session")
    private String session;

    public int getRegistered() {
        return registered;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getSession() {
        return session;
    }
}
