package com.tellavo.zao.ui.choosemedia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.backend.BackendServer;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.storage.prefs.KvStorage;

/** Signs a new user in as the login screens do: guest login, SMS code, register, user info stored. */
public final class SignIn {
    private SignIn() {
    }

    public static User newUser(String phone) {
        Backend.start();
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        ZaoApp.initialized();
        api.sendCode(phone, 1, "86").blockingFirst();
        LoginRes res = api.verifyCode(phone, 1, "86", BackendServer.store().smsCodes.get("86" + phone), null, null).blockingFirst().getData();
        res = api.registerByPhone(phone, "86", null, null, "Face" + phone.substring(7), res.getRegisterId()).blockingFirst().getData();
        AccountManager.getInstance().setUserId(res.getSession());
        User user = api.getUserInfoSingle().blockingFirst().getData();
        KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
        AccountManager.getInstance().saveUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }
}
