package com.tellavo.zao.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.backend.BackendServer;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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
            System.setProperty("zao.base_url", "http://127.0.0.1:" + port);
            trust(BackendServer.certificate());
        }
        return port;
    }

    /**
     * Puts the certificate of the stand-in's HTTPS media server into the trust store, as a device trusts a
     * certificate installed in its store: the JDK's certificate store with it added, named by javax.net.ssl.trustStore.
     */
    private static void trust(X509Certificate certificate) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
                store.load(in, null);
            }
            store.setCertificateEntry("zao-backend", certificate);
            File file = File.createTempFile("truststore", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last SMS code the backend printed to its log, as a person reads it there. */
    public static String lastSmsCode() {
        return lastSmsCode;
    }

    /** The code the stand-in sent by SMS to this phone (as printed to its log). */
    public static String smsCode(String phone) {
        return BackendServer.store().smsCodes.get("86" + phone);
    }

    /** Logs in as a guest as the splash does, then agrees to the privacy dialog: the app opens its database and SDKs. */
    public static void guest() {
        start();
        JsonObject guest = ApiClient.createService(AccountApi.class).loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        ZaoApp.initialized();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs a user in as the login screens do (guest login, SMS code, register for a new number, user info stored),
     * so that a launch goes past the logged-out gate, by a user who has agreed to the terms (config 110's version 1)
     * that the main screen's dialog otherwise asks a new user to review first; returns the session.
     */
    public static String signIn(String phone, String name) {
        guest();
        AccountApi api = ApiClient.createService(AccountApi.class);
        api.sendCode(phone, 1, "86").blockingFirst();
        LoginRes res = api.verifyCode(phone, 1, "86", smsCode(phone), AccountManager.getInstance().getAvatar(),
                AccountManager.getInstance().getRefreshToken()).blockingFirst().getData();
        if (res.getRegistered() == 0) {
            res = api.registerByPhone(phone, "86", null, null, name, res.getRegisterId()).blockingFirst().getData();
        }
        use(res.getSession());
        api.setEula(1).blockingFirst();
        return res.getSession();
    }

    /** Signs a new user in who has uploaded one face and picked it. */
    public static void signInWithFace(String phone, String name) {
        signIn(phone, name);
        FeatureConfigs.INSTANCE.setSelectedMedia(addFace());
    }

    /** Signs in with a session, as ZaoLoginActivity does after the code check. */
    public static User use(String session) {
        AccountManager.getInstance().setUserId(session);
        User user = ApiClient.createService(AccountApi.class).getUserInfoSingle().blockingFirst().getData();
        KvStorage.putAppValue("account_login_user_data", (Object) new Gson().toJson(user));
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

    /** Uploads a face photo as the face capture screen does; answers it as the app keeps it (feature id, photo file). */
    public static FeatureMedia addFace() {
        try {
            File png = File.createTempFile("face", ".png");
            Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.rgb(200, 160, 140));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MultipartBody.Part front = MultipartBody.Part.createFormData("front", png.getName(),
                    RequestBody.create(MediaType.parse("image/png"), png));
            FeatureMedia face = new FeatureMedia();
            face.setFeatureId(ApiClient.createService(FeatureApi.class).uploadFeature(0, null, null, front, null, 0,
                    null, null, null, null, null, null, null).blockingFirst().getData().getFeatureId());
            face.setImagePath(png.getAbsolutePath());
            return face;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
