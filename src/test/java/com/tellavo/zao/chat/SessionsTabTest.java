package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.im.client.ImSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sessions tab: a friend's session with the last message and unread count, the new-friend row, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTabTest {

    private AppHost host;

    /** Closes the app's screens (Main observes the app's config for its lifetime) and, as a new process would, its chat session. */
    @After
    public void closeApp() {
        if (host != null) host.close();
        ImSessionManager.logout();
    }

    @Test
    public void sessionsTabShowsSessionRequestAndRecommendationsAndClears() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        Peer c = Peer.create("丙");
        b.call("v1/relation/action/add", "remoteid", a.id);
        a.call("v1/relation/action/agree", "remoteid", b.id);
        c.call("v1/relation/action/add", "remoteid", a.id);
        Backend.signIn(a.phone, "甲");
        host = new AppHost();
        host.launch();
        host.waitFor(3);
        b.call("v1/im/message/send", "to", a.id, "data", "你好甲");
        b.call("v1/im/message/send", "to", a.id, "data", "你好甲");
        host.waitFor(2);
        host.tap("main_tab_session");
        host.waitFor(3);

        assertTrue(host.texts().contains("tv_title: 消息(1)"));
        assertTrue(Rows.text(host, "recyclerview", 0), Rows.text(host, "recyclerview", 0).matches("丙添加你为好友 . .* \\| 1"));
        assertTrue(Rows.text(host, "recyclerview", 1), Rows.text(host, "recyclerview", 1).startsWith("乙 | 乙 | 你好甲 | 2 |"));
        int rows = Rows.count(host, "recyclerview");
        StringBuilder recommended = new StringBuilder();
        for (int i = 3; i < rows; i++) recommended.append(Rows.text(host, "recyclerview", i)).append('\n');
        assertTrue(recommended.toString(), recommended.toString().contains("丙"));

        // Long-press the session, clear its messages: the row stays, without message or unread count; the badge counts only 丙's request.
        AppHost.hold(Rows.row(host, "recyclerview", 1));
        host.settle();
        assertTrue(host.tap("tv_clear_msg"));
        host.waitFor(1);
        assertEquals("乙", Rows.text(host, "recyclerview", 1).split(" \\| ")[0]);
        assertTrue(Rows.text(host, "recyclerview", 1), !Rows.text(host, "recyclerview", 1).contains("你好甲"));
        assertEquals("1", ((TextView) host.current().findViewById(R.id.tv_unread)).getText().toString());

        // Logged out and in again, the app reopens its database and the badge sums the stored counts: only 丙's request.
        host.tap("main_tab_mine");
        host.waitFor(1);
        host.tap("iv_setting");
        host.waitFor(2);
        host.scroll("setting_recyclerview");
        host.tap("退出登录");
        host.tap("退出登录");
        host.waitFor(2);
        Backend.signIn(a.phone, "甲");
        host.launch();
        host.waitFor(3);
        assertEquals("1", ((TextView) host.current().findViewById(R.id.tv_unread)).getText().toString());
    }

    @Test
    public void clearingTheLastStrangerSessionShowsTheEmptyRowAndKeepsTheRecommendations() throws Exception {
        Peer a = Peer.create("丁");
        Peer b = Peer.create("戊");
        Backend.signIn(a.phone, "丁");
        host = new AppHost();
        host.launch();
        host.waitFor(3);
        b.call("v1/im/message/send", "to", a.id, "data", "你好丁");
        host.waitFor(2);
        host.tap("main_tab_session");
        host.waitFor(3);
        int rows = Rows.count(host, "recyclerview");
        StringBuilder before = new StringBuilder();
        for (int i = 2; i < rows; i++) before.append(Rows.text(host, "recyclerview", i)).append('\n');

        // 戊 is no friend, so clearing the session deletes it: the empty row takes its place, the recommendations stay as they were.
        AppHost.hold(Rows.row(host, "recyclerview", 0));
        host.settle();
        assertTrue(host.tap("tv_clear_msg"));
        host.waitFor(1);
        assertEquals(rows, Rows.count(host, "recyclerview"));
        StringBuilder after = new StringBuilder();
        for (int i = 2; i < rows; i++) after.append(Rows.text(host, "recyclerview", i)).append('\n');
        assertEquals(before.toString(), after.toString());
    }
}
