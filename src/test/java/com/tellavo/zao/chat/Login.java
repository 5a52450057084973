package com.tellavo.zao.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;

/** Signs a user in as the guest splash and the SMS login screen do, through the app's own API. */
final class Login {
    private Login() {
    }

    static void as(Peer p) {
        Backend.start();
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        ZaoApp.initialized();
        api.sendCode(p.phone, 1, "+86").blockingFirst();
        String session = api.verifyCode(p.phone, 1, "+86", Peer.smsCode(p.phone), AccountManager.getInstance().getAvatar(),
                AccountManager.getInstance().getRefreshToken()).blockingFirst().getData().getSession();
        AccountManager.getInstance().setUserId(session);
        User user = api.getUserInfoSingle().blockingFirst().getData();
        AccountManager.getInstance().saveUser(user);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
