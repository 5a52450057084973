/*
 * Makes A and B friends through the API (B adds, A agrees), signs in as A, and opens the chat with
 * B from the sessions tab. Blocking from the head menu must close the chat back to MainActivity
 * with no session row left. The blacklist in settings must then list B. Removing B must empty the
 * list and keep "1002" out of B's next add answer. The toolbar's back text returns to
 * SettingActivity.
 */
package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.setting.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blocking a friend from the chat moves them to the blacklist (settings); unblocking removes them from it; the toolbar's arrow leaves it. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Test
    public void blockFromChatThenUnblockInBlacklist() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        b.call("v1/relation/action/add", "remoteid", a.id);
        a.call("v1/relation/action/agree", "remoteid", b.id);
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        host.tap("main_tab_session");
        // Polls up to 20 times with waitFor(0.5) until the first session row starts with B's name;
        // clicking earlier could open another row.
        for (int i = 0; i < 20 && !Rows.text(host, "recyclerview", 0).startsWith("乙"); i++) host.waitFor(0.5);
        Rows.row(host, "recyclerview", 0).performClick();
        host.waitFor(2);
        host.tap("iv_head_menu");
        assertTrue(host.tap("bottom_op_block"));
        host.waitFor(2);
        // The chat closes and the sessions tab has no session left.
        assertEquals("com.tellavo.zao.ui.main.MainActivity", host.current().getClass().getName());
        assertEquals("添加好友", Rows.text(host, "recyclerview", 0));

        host.tap("main_tab_mine");
        host.waitFor(2);
        host.tap("iv_setting");
        host.waitFor(2);
        // Settings rows are found by their text; up to five scrolls bring the blacklist row into
        // view, and find returns null while it is absent.
        for (int i = 0; i < 5 && host.find("黑名单") == null; i++) host.scroll("setting_recyclerview");
        assertTrue(host.tap("黑名单"));
        host.waitFor(2);
        assertEquals("乙 | 乙", Rows.text(host, "recyclerview_vidio_picker", 0));
        assertNull(host.find("loading_view"));

        Rows.row(host, "recyclerview_vidio_picker", 0).performClick();
        host.settle();
        assertTrue(host.tap("移除"));
        host.waitFor(2);
        assertEquals(0, Rows.count(host, "recyclerview_vidio_picker"));
        assertFalse(b.call("v1/relation/action/add", "remoteid", a.id).contains("1002"));
        // The toolbar's back arrow shows and leaves the black list for settings.
        assertTrue(host.tap("返回"));
        assertEquals(SettingActivity.class, host.current().getClass());
    }
}
