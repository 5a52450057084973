package com.tellavo.zao.ui.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.models.account.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signs users up and in against the backend stand-in as the login screens do (the SMS code is read from its log). */
public final class Accounts {
    private Accounts() {
    }

    /** Registers a new phone user and signs in as them; returns the session. */
    public static String signUp(String phone, String name) {
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        ZaoApp.initialized();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            api.sendCode(phone, 1, "86").blockingFirst();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for \\+86" + phone + ": (\\d+)").matcher(log.toString());
        if (!m.find()) throw new AssertionError("no SMS code in the backend log");
        String registerId = api.verifyCode(phone, 1, "86", m.group(1), null, null).blockingFirst().getData().getRegisterId();
        String session = api.registerByPhone(phone, "86", null, null, name, registerId).blockingFirst().getData().getSession();
        use(session);
        return session;
    }

    /** Signs in with a session, as ZaoLoginActivity does after the code check. */
    public static User use(String session) {
        AccountManager.getInstance().setUserId(session);
        User user = ApiClient.createService(AccountApi.class).getUserInfoSingle().blockingFirst().getData();
        AccountManager.getInstance().saveUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    /** The signed-in user asks, the other (by session) agrees; the first user stays signed in. */
    public static void befriend(String mySession, String otherSession) {
        String other = use(otherSession).getUserId();
        String me = use(mySession).getUserId();
        ApiClient.createService(SocialApi.class).addFriend(other).blockingFirst();
        use(otherSession);
        ApiClient.createService(SocialApi.class).agreeFriend(me).blockingFirst();
        use(mySession);
    }
}
