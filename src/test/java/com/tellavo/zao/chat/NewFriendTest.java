package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.R;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** New friends: accepting a request makes the two friends (a session opens, keeping the friend's remark), refusing drops it. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendTest {

    @Test
    public void acceptOpensSessionRefuseDropsRequest() throws Exception {
        Peer a = Peer.create("甲");
        Peer c = Peer.create("丙");
        Peer d = Peer.create("丁");
        c.call("v1/relation/action/add", "remoteid", a.id);
        d.call("v1/relation/action/add", "remoteid", a.id);
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        host.tap("main_tab_session");
        for (int i = 0; i < 20 && !Rows.text(host, "recyclerview", 0).contains("添加你为好友"); i++) host.waitFor(0.5);
        Rows.row(host, "recyclerview", 0).performClick();
        host.waitFor(2);
        assertEquals("com.tellavo.zao.ui.activity.NewFriendActivity", host.current().getClass().getName());
        // Each row: name | how long ago the request came | the accept button.
        assertTrue(Rows.text(host, "recyclerview_vidio_picker", 0).matches("丙 \\| (.* \\| )?同意"));
        assertTrue(Rows.text(host, "recyclerview_vidio_picker", 1).matches("丁 \\| (.* \\| )?同意"));

        Rows.row(host, "recyclerview_vidio_picker", 0).findViewById(R.id.recommend_user_btn_add).performClick();
        host.settle();
        assertTrue(host.tap("bottom_user_confirm"));
        host.waitFor(2);
        assertTrue(Rows.text(host, "recyclerview_vidio_picker", 0).endsWith("| 已添加"));
        assertTrue(c.call("v1/relation/friend/lists").contains("\"userid\":\"" + a.id + "\""));

        Rows.row(host, "recyclerview_vidio_picker", 1).findViewById(R.id.recommend_user_btn_remove).performClick();
        host.settle();
        assertTrue(host.tap("拒绝"));
        host.waitFor(2);
        assertEquals(1, Rows.count(host, "recyclerview_vidio_picker"));

        // Back on the sessions tab: no request is left, and the new friend has a session.
        host.back();
        host.waitFor(3);
        assertEquals("丙", Rows.text(host, "recyclerview", 0).split(" \\| ")[1]);
        assertFalse(Rows.text(host, "recyclerview", 0).contains("添加你为好友"));

        // A remark set in the chat stays on the row through tab switches: the request's old copy of 丙 is not written back.
        Rows.row(host, "recyclerview", 0).performClick();
        host.waitFor(2);
        host.tap("iv_head_menu");
        host.tap("bottom_op_remark");
        host.type("edittext_dialog", "丙丙");
        host.tap("tv_sure");
        host.waitFor(2);
        host.back();
        for (int i = 0; i < 6; i++) {
            host.tap("main_tab_gif");
            host.waitFor(1);
            host.tap("main_tab_session");
            host.waitFor(2);
            assertEquals("丙丙", Rows.text(host, "recyclerview", 0).split(" \\| ")[1]);
        }
    }

    /** A user with bind info from the server goes through Java serialization, as the request list's extra does. */
    @Test
    public void userWithBindInfoSerializes() throws Exception {
        User user = new Gson().fromJson("{\"userid\":\"7\",\"bind\":{\"phone\":{\"status\":1}}}", User.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(user);
        User back = (User) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(back.bindPhone());
    }
}
