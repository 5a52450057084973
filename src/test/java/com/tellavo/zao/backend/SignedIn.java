package com.tellavo.zao.backend;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Test setup: a user signed in by SMS (as the login screens do) who has uploaded one face and picked it. */
public final class SignedIn {
    private SignedIn() {
    }

    public static void user(String phone, String name) {
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        ZaoApp.initialized();
        api.sendCode(phone, 1, "86").blockingFirst();
        LoginRes res = api.verifyCode(phone, 1, "86", BackendServer.store().smsCodes.get("86" + phone), null, null).blockingFirst().getData();
        res = api.registerByPhone(phone, "86", null, null, name, res.getRegisterId()).blockingFirst().getData();
        AccountManager.getInstance().setUserId(res.getSession());
        AccountManager.getInstance().saveUser(api.getUserInfoSingle().blockingFirst().getData());
    }

    public static String userWithFace(String phone, String name) throws Exception {
        user(phone, name);

        File png = File.createTempFile("face", ".png");
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", png.getName(),
                RequestBody.create(MediaType.parse("image/png"), png));
        String featureId = ApiClient.createService(FeatureApi.class).uploadFeature(0, null, null, front, null, 0,
                null, null, null, null, null, null, null).blockingFirst().getData().getFeatureId();
        FeatureMedia face = new FeatureMedia();
        face.setFeatureId(featureId);
        face.setImagePath(png.getAbsolutePath());
        FeatureConfigs.INSTANCE.setSelectedMedia(face);
        return featureId;
    }
}
