/*
 * Runs a whole IM sign-in against the in-process backend. It starts the server, points the app at
 * its URL, makes users A and B, and fetches A's IM token through the app's API client while A's
 * session is stored. The Photon client logs in first with a wrong token and then with the real
 * one, and each state is read from a queue. The stored session then switches to B, who posts to A
 * over HTTP. A's receiver must get that message with B as the sender.
 */
package com.tellavo.zao.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravan.photon.im.PhotonIMClient;
import com.galravan.photon.im.PhotonIMMessage;
import com.galravan.photon.im.messagebody.PhotonIMCustomBody;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ImLoginApi;
import com.tellavo.zao.models.im.ImToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;

/** The IM login answer opens the chat server for A; B's reply, sent through the backend as B, reaches A. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Test
    public void imTokenLogsInAndReplyFromBArrives() throws Exception {
        String base = "http://127.0.0.1:" + BackendServer.start(0);
        System.setProperty("zao.base_url", base);
        Store s = BackendServer.store();
        Store.User a = s.newUser(false, "A");
        Store.User b = s.newUser(false, "B");
        AccountManager.getInstance().setUserId(s.newSession(a));
        ImToken token = ApiClient.createService(ImLoginApi.class).getImLoginToken().blockingFirst().getData();
        assertEquals(1, token.getIsNew());

        // Both queues hold four items, and add throws IllegalStateException when a queue is full,
        // so more than four unpolled callbacks would fail inside the listener.
        BlockingQueue<Integer> states = new ArrayBlockingQueue<>(4);
        BlockingQueue<PhotonIMMessage> inbox = new ArrayBlockingQueue<>(4);
        PhotonIMClient client = PhotonIMClient.getInstance();
        client.setPhotonIMStateListener((state, reason, msg) -> states.add(state));
        client.setPhotonIMMessageReceiver((m, with, t) -> inbox.add(m));
        client.login(a.id, "not-the-token", null);
        // poll returns null after five seconds with no state, and the int cast then throws
        // NullPointerException, which also fails the test.
        assertEquals(PhotonIMClient.STATE_AUTH_FAILED, (int) states.poll(5, TimeUnit.SECONDS));
        client.login(a.id, token.getAccessToken(), null);
        assertEquals(PhotonIMClient.STATE_LOGGED_IN, (int) states.poll(5, TimeUnit.SECONDS));

        AccountManager.getInstance().setUserId(s.newSession(b));
        // No type field is posted, yet the check below expects arg1 1001 on arrival.
        Request send = new Request.Builder().url(base + "/v1/im/message/send")
                .post(new FormBody.Builder().add("to", a.id).add("data", "hi A").build()).build();
        assertTrue(ApiClient.getOkHttpClient(null).newCall(send).execute().isSuccessful());
        PhotonIMMessage got = inbox.poll(5, TimeUnit.SECONDS);
        assertEquals(b.id, got.from);
        assertEquals(1001, ((PhotonIMCustomBody) got.body).arg1);
        assertEquals("hi A", new String(((PhotonIMCustomBody) got.body).data));
        // The client comes from getInstance, so logging out leaves that shared instance signed out
        // for any later code in the JVM.
        client.logout();
    }
}
