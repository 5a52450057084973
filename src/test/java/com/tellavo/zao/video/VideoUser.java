package com.tellavo.zao.video;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.storage.prefs.KvStorage;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Signs a new user in as the login screens do (guest, SMS code, register, user info) and gives them a face. */
final class VideoUser {
    private VideoUser() {
    }

    static String signIn(String phone) {
        Backend.start();
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        // The backend stand-in prints the SMS code to its log, where a person reads it.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            api.sendCode(phone, 1, "86").blockingFirst();
        } finally {
            System.setOut(out);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("SMS code for \\+86" + phone + ": (\\d+)").matcher(log.toString());
        if (!m.find()) throw new AssertionError("no SMS code in the backend's log");
        String code = m.group(1);
        LoginRes res = api.verifyCode(phone, 1, "86", code, null, null).blockingFirst().getData();
        res = api.registerByPhone(phone, "86", null, null, "U" + phone.substring(7), res.getRegisterId()).blockingFirst().getData();
        AccountManager.getInstance().setUserId(res.getSession());
        User user = api.getUserInfoSingle().blockingFirst().getData();
        KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
        AccountManager.getInstance().saveUser(user);
        return user.getUserId();
    }

    /** Uploads a face photo as the face capture screen does; answers its feature id. */
    static String addFace() {
        byte[] jpeg = new byte[64];
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", "front.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg));
        return ApiClient.createService(FeatureApi.class).uploadFeature(0, null, null, front, null, 0, null, null, null, null, null, null, null)
                .blockingFirst().getData().getFeatureId();
    }
}
