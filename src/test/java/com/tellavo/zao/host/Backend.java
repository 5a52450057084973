package com.tellavo.zao.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.storage.prefs.KvStorage;

import java.io.PrintStream;

/** Starts the backend stand-in on this machine once and points the app's base-URL setting at it. */
public final class Backend {
    private static int port;
    private static volatile String lastSmsCode = "";

    private Backend() {
    }

    public static synchronized int start() {
        if (port == 0) {
            System.setOut(new SmsWatch(System.out));
            port = com.tellavo.zao.backend.BackendServer.start(0);
            System.setProperty("zao.base_url", "http://127.0.0.1:" + port + "/");
        }
        return port;
    }

    /** The last SMS code the backend printed to its log, as a person reads it there. */
    public static String lastSmsCode() {
        return lastSmsCode;
    }

    /**
     * Signs a user in as the login screens do (guest login, SMS code, register for a new number, user info stored),
     * so that a launch goes past the logged-out gate.
     */
    public static User signIn(String phone, String name) {
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        api.sendCode(phone, 1, "+86").blockingFirst();
        LoginRes res = api.verifyCode(phone, 1, "+86", lastSmsCode, null, null).blockingFirst().getData();
        if (res.getRegistered() == 0) {
            res = api.registerByPhone(phone, "+86", null, null, name, res.getRegisterId()).blockingFirst().getData();
        }
        AccountManager.getInstance().setUserId(res.getSession());
        User user = api.getUserInfoSingle().blockingFirst().getData();
        KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
        AccountManager.getInstance().saveUser(user);
        return user;
    }

    /** Passes the log through and keeps the last SMS code that the backend stand-in printed. */
    private static final class SmsWatch extends PrintStream {
        SmsWatch(PrintStream out) {
            super(out, true);
        }

        @Override
        public void println(String x) {
            if (x != null && x.contains("SMS code for")) lastSmsCode = x.substring(x.lastIndexOf(' ') + 1);
            super.println(x);
        }
    }
}
