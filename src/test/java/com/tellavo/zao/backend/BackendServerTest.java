/*
 * Exercises the app's API interfaces through ApiClient against an in-process BackendServer, whose
 * address is set as zao.base_url once for the class. signUp walks through phone sign-up: guest
 * login, send code, a wrong code that must fail with 1001, then the right code read from the
 * server's store, registration, and a user-info check. It leaves AccountManager holding the new
 * session, which later calls use. The tests then make videos and count free makes, befriend a
 * seeded user and share with them, query payment endpoints, and upload and remove a face. Several
 * tests read or change the server's Store directly to set up state or check results.
 */
package com.tellavo.zao.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ShareApi;
import com.tellavo.zao.api2.ShareApi2;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.upload.MakeModel;
import com.tellavo.zao.video.api.VideoApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Request;

/** The app's own API classes (ApiClient, its session and encryption interceptors) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {
    @BeforeClass
    public static void backend() {
        // start is given port 0, and the port number it returns is appended to the loopback
        // address.
        System.setProperty("zao.base_url", "http://127.0.0.1:" + BackendServer.start(0));
    }

    /** Guest login, SMS code (wrong, then right), register, user info: the phone login of the start. */
    private static String signUp(String phone, String name) {
        AccountApi api = ApiClient.createService(AccountApi.class);
        JsonObject guest = api.loginIndex(1L).blockingFirst().getData();
        // The guest id and session are stored before any code request is sent.
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        api.sendCode(phone, 1, "86").blockingFirst();
        try {
            api.verifyCode(phone, 1, "86", "x", null, null).blockingFirst();
            throw new AssertionError("a wrong code signs in");
        } catch (RuntimeException e) {
            // The wrong code's rejection arrives as the cause of the RuntimeException, carrying
            // code 1001.
            assertEquals(1001, ((ApiException) e.getCause()).getCode());
        }
        // The right code is read from the server's smsCodes map, keyed by the country code joined
        // to the phone number.
        LoginRes res = api.verifyCode(phone, 1, "86", BackendServer.store().smsCodes.get("86" + phone), null, null).blockingFirst().getData();
        // registered 0 marks a new number, so registration follows, using the register id from
        // this answer.
        assertEquals(0, res.getRegistered());
        res = api.registerByPhone(phone, "86", null, null, name, res.getRegisterId()).blockingFirst().getData();
        // The session from registration is stored through setUserId, and later calls in the test
        // go out with it.
        AccountManager.getInstance().setUserId(res.getSession());
        assertEquals(name, api.getUserInfoSingle().blockingFirst().getData().getName());
        return res.getSession();
    }

    @Test
    public void smsLoginThenMakeVideoFromTemplate() throws Exception {
        signUp("13900000001", "Maker");
        // With makeMillis at 0, the check right after creation already reports progress 100.
        Store.makeMillis = 0;
        String clipId = ApiClient.createService(VideoApiService.class).getThemeClips("c1", 20, 0, "", 0)
                .blockingFirst().getData().getLists().get(0).getClip().id;
        MakeModel made = ApiClient.createService(TaskApi.class)
                .createMakeTaskCall("home", null, null, clipId, null, "[]", 0, 1, null, 1).execute().body().getData();
        String taskId = made.getTaskid();
        JsonObject progress = ApiClient.createService(ShareApi.class).checkTask(taskId).execute().body().getData().getAsJsonObject();
        assertEquals(100, progress.get("progress").getAsInt());
        // The new task must be first in the user's production list.
        assertEquals(taskId, ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().get(0).taskId);
        // Each make counts down the free makes left today.
        assertEquals(MakeRoutes.FREE_MAKES_A_DAY - 1, made.getTaskTimes());
        // A second make lowers the free count by one more, so each make uses exactly one.
        assertEquals(MakeRoutes.FREE_MAKES_A_DAY - 2, ApiClient.createService(TaskApi.class)
                .createMakeTaskCall("home", null, null, clipId, null, "[]", 0, 1, null, 1).execute().body().getData().getTaskTimes());
    }

    @Test
    public void friendAcceptsAndReceivesSharedVideo() {
        Store s = BackendServer.store();
        // Opens a session for a seeded user found through phoneUsers; that user acts as the
        // friend.
        String friendSession = s.newSession(s.users.get(s.phoneUsers.get("8613800000001")));
        signUp("13900000002", "Sharer");
        String me = AccountManager.getInstance().getNickname();
        String myId = s.userBySession(me).id;
        SocialApi social = ApiClient.createService(SocialApi.class);
        String friendId = s.userBySession(friendSession).id;
        social.addFriend(friendId).blockingFirst();
        // Switching to the friend's session makes the next calls as the friend: the request must
        // appear in their waiting list, and they accept it.
        AccountManager.getInstance().setUserId(friendSession);
        assertEquals(myId, social.getWaitingFriends().blockingFirst().getData().getLists().get(0).getUserId());
        social.agreeFriend(myId).blockingFirst();
        // Switches back to the sharer's session for the share.
        AccountManager.getInstance().setUserId(me);
        Store.makeMillis = 0;
        // The task is created directly in the store for clip1, without going through the make API.
        String taskId = s.newTask("video", s.userBySession(me), s.clip("clip1")).id;
        ApiClient.createService(ShareApi2.class).shareVideoToUser(friendId, s.tasks.get(taskId).videoId).blockingFirst();
        // The first entry in the friend's inbox must name the sharer's id as from.
        assertEquals(myId, s.users.get(friendId).inbox.get(0).get("from").getAsString());
    }

    @Test
    public void vipProductsAnswerUnpaid() throws Exception {
        signUp("13900000003", "Buyer");
        String base = System.getProperty("zao.base_url");
        // These payment calls use the post helper with a plain form instead of a Retrofit
        // interface.
        JsonObject order = post(base + "/v1/payment/transaction/pay", "payType", "alipay", "productId", "vip_month");
        JsonObject check = post(base + "/v1/payment/receipt/check", "tradeNo", order.getAsJsonObject("data").get("tradeNo").getAsString());
        // The order was never paid, so the receipt check reports success false and the user is not
        // VIP.
        assertFalse(check.getAsJsonObject("data").get("success").getAsBoolean());
        JsonObject info = post(base + "/v1/payment/transaction/getUserInfo");
        assertFalse(info.getAsJsonObject("data").getAsJsonObject("vip_info").get("is_vip").getAsBoolean());
        assertTrue(info.getAsJsonObject("data").getAsJsonArray("show_products").size() > 0);
    }

    @Test
    public void faceUploadListedThenRemoved() {
        signUp("13900000004", "Face");
        FeatureApi api = ApiClient.createService(FeatureApi.class);
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", "front.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3}));
        String id = api.uploadFeature(1, null, null, front, null, 0, null, null, null, null, null, null, null)
                .blockingFirst().getData().getFeatureId();
        assertEquals(id, api.getMyFeatures().blockingFirst().getData().getFeatureModels().get(0).getFeatureId());
        api.removeFeature(id).blockingFirst();
        // After removal the face list is empty, so the upload added exactly one face.
        assertTrue(api.getMyFeatures().blockingFirst().getData().getFeatureModels().isEmpty());
    }

    /**
     * kv alternates names and values; an odd count throws on the last name. The call goes through
     * ApiClient's OkHttp client, and the answer is parsed with the server's GSON.
     */
    private static JsonObject post(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(url).post(form.build()).build();
        String body = ApiClient.getOkHttpClient(null).newCall(request).execute().body().string();
        return BackendServer.GSON.fromJson(body, JsonObject.class);
    }
}
