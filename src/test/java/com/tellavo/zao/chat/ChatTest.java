package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galravan.photon.im.message.ChatMessage6;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.backend.im.ImRelay;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.dialog.center.RemarkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** One-to-one chat: history, a text and a GIF reach the friend through the chat server, the reply and the friend's new face show; remark renames; the sent line heads the session row. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatSendsTextAndGifReceivesReplyAndTakesRemark() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        b.call("v1/relation/action/add", "remoteid", a.id);
        a.call("v1/relation/action/agree", "remoteid", b.id);
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        b.call("v1/im/message/send", "to", a.id, "data", "你好甲");
        host.tap("main_tab_session");
        for (int i = 0; i < 20 && !Rows.text(host, "recyclerview", 0).startsWith("乙"); i++) host.waitFor(0.5);
        Rows.row(host, "recyclerview", 0).performClick();
        host.waitFor(2);
        assertEquals("com.tellavo.zao.ui.activity.ChatActivity", host.current().getClass().getName());
        assertEquals("乙 | 你好甲", Rows.text(host, "rv_photos", 0));

        EditText input = (EditText) host.find("edittext_input");
        input.setText("你好乙");
        AppHost.pressAction(input);
        host.waitFor(1);
        assertEquals("甲 | 你好乙", Rows.text(host, "rv_photos", 1));

        // The GIF panel: the first GIF is made for the user on the first tap, sent on the next.
        host.tap("iv_gif_input");
        host.waitFor(2);
        host.tap("iv_gif");
        host.waitFor(10);
        host.tap("iv_gif");
        host.waitFor(2);
        assertEquals(3, Rows.count(host, "rv_photos"));
        List<ChatMessage6> sent = ImRelay.get().history(a.id, b.id);
        sent.removeIf(m -> m.getData().arg1_ == 1204); // the friendship's start, which the chat server told both
        assertEquals(3, sent.size());
        assertEquals("你好乙", sent.get(1).getData().data_.toStringUtf8());
        assertEquals(2003, sent.get(2).getData().arg1_);

        b.call("v1/im/message/send", "to", a.id, "data", "收到");
        host.waitFor(2);
        assertEquals("乙 | 收到", Rows.text(host, "rv_photos", 3));

        // 乙 sets a new face: the chat tells of it.
        b.setFace();
        host.waitFor(2);
        assertTrue(Rows.text(host, "rv_photos", 4).endsWith("乙换了新头像")); // after the letter of 乙's head, as the chat opened

        host.tap("iv_head_menu");
        host.tap("bottom_op_remark");
        host.type("edittext_dialog", "小乙");
        host.tap("tv_sure");
        host.waitFor(2);
        assertTrue(host.texts().contains("tv_title_activity: 小乙"));

        // What the user sends is the session's last line in the sessions list.
        input.setText("再见");
        AppHost.pressAction(input);
        host.waitFor(1);
        host.back();
        host.waitFor(1);
        assertTrue(Rows.text(host, "recyclerview", 0), Rows.text(host, "recyclerview", 0).contains("再见"));
    }

    @Test
    public void remarkDialogSurvivesRotation() {
        Backend.start();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new RemarkDialog(new User()).show(screen.get().getSupportFragmentManager(), "chatactivity");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("chatactivity"));
    }
}
