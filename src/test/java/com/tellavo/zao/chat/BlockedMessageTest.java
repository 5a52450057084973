/*
 * A blocks B through the API before signing in. With the app running, B sends a text, and the
 * first session row must still be the add-friend entry rather than a session with B.
 */
package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;

import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A blocked user's text is not delivered: no session for them shows up. */
@RunWith(RobolectricTestRunner.class)
public class BlockedMessageTest {

    @Test
    public void blockedUsersTextDoesNotArrive() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        a.call("v1/relation/action/block", "remoteid", b.id);
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        // The text is sent after launch and the fixed wait, so the app is running when it would
        // arrive.
        b.call("v1/im/message/send", "to", a.id, "data", "在吗");
        host.waitFor(2);
        host.tap("main_tab_session");
        host.waitFor(2);
        assertEquals("添加好友", Rows.text(host, "recyclerview", 0));
    }
}
