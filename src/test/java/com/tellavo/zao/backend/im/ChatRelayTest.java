/*
 * Three tests drive the chat clients against the relay from ImRelay.get(). The first logs in a
 * Photon client as userA with a relay-issued token and sends to userB before any MOM client is
 * active. It then activates B, expects the kept message, has the relay send B's reply, and checks
 * A's inbox and the relay history. The second feeds a TextMessageTaskX a reply without "ec" and
 * reads the event it reports. The third lets a GetResultTask time out, then delivers its reply,
 * which must not reach the callback.
 */
package com.tellavo.zao.backend.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.galravan.photon.im.PhotonIMClient;
import com.talvetra.im.IMJConnectionManager;
import com.talvetra.im.IMJPacket;
import com.galravan.photon.im.PhotonIMMessage;
import com.galravan.photon.im.messagebody.PhotonIMCustomBody;
import com.talvetra.momomessage.MOMConfiguration;
import com.talvetra.momomessage.MOMManager;
import com.talvetra.momomessage.OnMOMMessageReceiveListener;
import com.talvetra.momomessage.message.IMJMessage;
import com.talvetra.momomessage.message.IMomMessage;
import com.talvetra.momomessage.protocol.GetResultTask;
import com.talvetra.momomessage.protocol.GetRetHandler;
import com.talvetra.momomessage.protocol.taxkx.TextMessageTaskX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A (Photon client) and B (MOM client) chat through the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatRelayTest {

    @Test
    public void messagesTravelBothWaysBetweenTwoUsers() throws Exception {
        // A sends to B while B is offline: the server keeps it until B connects.
        PhotonIMClient a = PhotonIMClient.getInstance();
        List<PhotonIMMessage> aInbox = new CopyOnWriteArrayList<>();
        // The receiver counts this down on each message, and the test awaits B's later reply on
        // it.
        CountDownLatch aGot = new CountDownLatch(1);
        a.setPhotonIMMessageReceiver((m, with, t) -> { aInbox.add(m); aGot.countDown(); });
        a.attachUserId("userA");
        a.login("userA", ImRelay.get().issueToken("userA"), null);
        PhotonIMMessage out = new PhotonIMMessage();
        out.id = "a1"; out.from = "userA"; out.to = "userB"; out.time = 10L;
        PhotonIMCustomBody body = new PhotonIMCustomBody();
        body.arg1 = 1001; body.data = "hi B".getBytes();
        out.body = body;
        CountDownLatch sent = new CountDownLatch(1);
        // The value -9 stays if the send callback never fires; await is asserted first, so a 0
        // here is the code the callback reported.
        int[] code = {-9};
        a.sendMessage(out, (c, msg, t) -> { code[0] = c; sent.countDown(); });
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        assertEquals(0, code[0]);

        List<IMomMessage> bInbox = new CopyOnWriteArrayList<>();
        MOMConfiguration configuration = new MOMConfiguration("", 8443);
        configuration.setAk("YOUR_MOM_APP_KEY");
        MOMManager.getInstance().initWithConfiguration(RuntimeEnvironment.getApplication(), configuration);
        // Only single-chat messages are recorded; the second argument supplies TestMessage
        // instances.
        MOMManager.getInstance().getMomClient().registerHandler(new OnMOMMessageReceiveListener() {
            public void onMOMSingleMessageReceive(IMomMessage m) { bInbox.add(m); }
            public void onMOMGroupMessageReceive(IMomMessage m) { }
            public void onMOMBroadMessageReceive(IMomMessage m) { }
        }, () -> new TestMessage());
        // B is activated only after A's send succeeded, so the message can reach B only from what
        // the server kept.
        MOMManager.getInstance().getMomClient().activeWithUserId("userB", ImRelay.get().issueToken("userB"));
        // Runs up to 100 rounds of a 50 ms sleep, about 5 seconds, each idling the Robolectric
        // main looper so work posted to it runs; the loop ends as soon as one message is in.
        for (int i = 0; i < 100 && bInbox.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one, so the kept message is delivered once on activation.
        assertEquals(1, bInbox.size());
        assertEquals("hi B", bInbox.get(0).getData());
        assertEquals(1001, bInbox.get(0).getType());
        assertEquals("userA", bInbox.get(0).getFrom());

        // B replies through the server's API; A's client receives it.
        ImRelay.get().send("userB", "userA", 1001, "hello A");
        assertTrue(aGot.await(5, TimeUnit.SECONDS));
        assertEquals("userB", aInbox.get(0).from);
        assertEquals("hello A", new String(((PhotonIMCustomBody) aInbox.get(0).body).data));
        // The history holds A's "hi B" and B's "hello A", hence 2.
        assertEquals(2, ImRelay.get().history("userA", "userB").size());
    }

    @Test
    public void sendWhoseReplyHasNoErrorCodeIsReportedFailed() throws Exception {
        MOMManager.getInstance().initWithConfiguration(RuntimeEnvironment.getApplication(), new MOMConfiguration("", 8443));
        // The same pattern applies: the callback's second argument overwrites -9.
        int[] event = {-9};
        TextMessageTaskX task = new TextMessageTaskX(new IMJMessage(new JSONObject("{\"id\":\"b1\",\"to\":\"userA\"}")),
                (id, e, code, message) -> event[0] = e);
        // The server answers, but its reply carries no "ec".
        assertTrue(task.process(packet -> new IMJPacket("{\"id\":\"b1\"}")));
        task.success();
        // Idling the main looper lets anything success() posted there run before the event is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, event[0]);
    }

    @Test
    public void historyReplyAfterTheTimeoutIsDropped() throws Exception {
        GetRetHandler replies = new GetRetHandler();
        List<String> calls = new CopyOnWriteArrayList<>();
        // setTimeout is a static setting, so it holds for every GetResultTask until it is restored
        // after the wait.
        GetResultTask.setTimeout(1);
        GetResultTask task = new GetResultTask("msg", "{}");
        task.send(new IMJConnectionManager(RuntimeEnvironment.getApplication()), replies, new GetResultTask.CallBack() {
            public void onTimeout() { calls.add("timeout"); }
            public void onResult(int code, String message, List<String> result) { calls.add("result"); }
        });
        // Waits up to 100 times 50 ms for the timeout callback; the loop ends once any callback is
        // recorded.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Puts the static timeout back to 15 so later tasks in the same JVM do not keep the short
        // value.
        GetResultTask.setTimeout(15);
        // The server's answer arrives after the timeout was reported.
        replies.matchReceive(new IMJPacket("{\"_\":\"get_ret\",\"id\":\"" + task.getId() + "\",\"ns\":\"msg\",\"ec\":200,\"remain\":0,\"data\":\"\"}"));
        assertEquals(Arrays.asList("timeout"), calls);
    }

    /** The plainest IMomMessage over the IMJ packet, as the app's builder gives one. */
    static class TestMessage extends IMomMessage {
        /**
         * These plain fields keep Java defaults until set; the getters and setters below read and
         * write them with no checks.
         */
        String id, action, from, to, data; int type, state; long time, expires; boolean save, check;
        public String getId() { return id; }
        public String getAction() { return action; }
        public String getFrom() { return from; }
        public String getTo() { return to; }
        public String getData() { return data; }
        public boolean isCheck() { return check; }
        public boolean isSaveDb() { return save; }
        public long getTime() { return time; }
        public int getType() { return type; }
        public long getExpires() { return expires; }
        public void setId(String v) { id = v; }
        public void setAction(String v) { action = v; }
        public void setFrom(String v) { from = v; }
        public void setTo(String v) { to = v; }
        public void setType(int v) { type = v; }
        public void setData(String v) { data = v; }
        public void setSaveDb(boolean v) { save = v; }
        public void setCheck(boolean v) { check = v; }
        public void setTime(long v) { time = v; }
        public void setExpires(long v) { expires = v; }
        public int getSendState() { return state; }
        public void setSendState(int v) { state = v; }
    }
}
