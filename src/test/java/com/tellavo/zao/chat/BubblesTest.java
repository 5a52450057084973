/*
 * Makes A and B friends, then has B post eight messages to A before the app starts, each with its
 * own type code and a text or JSON payload. A opens the chat with B, and the test waits for all
 * rows. It then reads each row's view-holder class in order and compares the list with one holder
 * per kind, in the order the kinds were sent.
 */
package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each kind of incoming chat message is drawn by its own bubble. */
@RunWith(RobolectricTestRunner.class)
public class BubblesTest {

    @Test
    public void incomingKindsGetTheirBubbles() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        b.call("v1/relation/action/add", "remoteid", a.id);
        a.call("v1/relation/action/agree", "remoteid", b.id);
        Backend.signIn(a.phone, "甲");
        // These cover fields are shared by several payloads below and are spliced into their JSON
        // text.
        String cover = "\"cover\":\"http://127.0.0.1/none.png\",\"pre_cover\":\"http://127.0.0.1/none.png\",\"width\":540,\"height\":960";
        // Each pair is the type code and the data, posted as the form's "type" and "data" fields.
        String[][] kinds = {
                {"1001", "文字"},
                {"2001", "{\"videoid\":\"v1\",\"url\":\"http://127.0.0.1/none.mp4\"," + cover + "}"},
                {"2002", "{\"videoid\":\"v2\",\"url\":\"http://127.0.0.1/none.mp4\"," + cover + "}"},
                {"2004", "{\"id\":\"c1\",\"title\":\"素材\",\"action_content\":\"分享了素材\"," + cover + "}"},
                {"2005", "{\"id\":\"p1\",\"title\":\"表情包\",\"square_cover\":[{\"cover\":\"http://127.0.0.1/none.png\"}],\"action_content\":\"分享了表情包\"}"},
                {"2006", "{\"id\":\"c2\",\"title\":\"写真\",\"index\":0,\"action_content\":\"分享了写真\"," + cover + "}"},
                {"2007", "{\"videoid\":\"v3\",\"picid\":\"v3\",\"url\":\"http://127.0.0.1/none.mp4\"," + cover + "}"},
                {"1105", "{\"title\":\"小秘书\",\"subtitle\":\"新功能\",\"content\":\"快来试试\",\"cover\":\"http://127.0.0.1/none.png\",\"goto\":\"\"}"},
        };
        for (String[] k : kinds) b.call("v1/im/message/send", "to", a.id, "type", k[0], "data", k[1]);
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        host.tap("main_tab_session");
        for (int i = 0; i < 20 && !Rows.text(host, "recyclerview", 0).startsWith("乙"); i++) host.waitFor(0.5);
        Rows.row(host, "recyclerview", 0).performClick();
        host.waitFor(2);
        // Polls up to 20 times with waitFor(0.5) until the list has at least kinds.length, eight,
        // rows.
        for (int i = 0; i < 20 && Rows.count(host, "rv_photos") < kinds.length; i++) host.waitFor(0.5);
        RecyclerView list = (RecyclerView) host.find("rv_photos");
        StringBuilder holders = new StringBuilder();
        for (int i = 0; i < Rows.count(host, "rv_photos"); i++) {
            // Each name is followed by a space, which is why the expected string ends with one.
            holders.append(list.getChildViewHolder(Rows.row(host, "rv_photos", i)).getClass().getSimpleName()).append(' ');
        }
        assertEquals("NormalChatFromVH VideoFromVH GifFromVH VideoSourceFromVH GifPackageFromVH AlbumImagesFromVH ProtectShareFromVH "
                + "SmallSecretaryFromVH ", holders.toString());
    }
}
