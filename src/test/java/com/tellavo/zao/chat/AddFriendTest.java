/*
 * Drives the add-friend screen as A against the backend. Two peers are made, A signs in, and the
 * app opens the sessions tab and then the add-friend action. B must appear among the recommended
 * rows. A phone search with no match must show the server's empty text as a toast, and a search
 * for B's phone lists one user. Tapping that row's add button and confirming must mark the row
 * applied and put A in B's waiting list on the server. The copy action must leave an invite link
 * on the clipboard.
 */
package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.tellavo.zao.R;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Add a friend: recommended users show; search by phone number, send the request; copying the invite link puts it on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    @Test
    public void searchSendsRequestAndCopyLinkInvites() throws Exception {
        Peer a = Peer.create("甲");
        Peer b = Peer.create("乙");
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(3);
        host.tap("main_tab_session");
        host.waitFor(2);
        host.tap("action_add_friend");
        host.waitFor(2);
        StringBuilder recommended = new StringBuilder();
        // Every recommended row is joined with newlines and used as the failure message, so a miss
        // shows the whole list.
        for (int i = 0; i < Rows.count(host, "recyclerview_recommend"); i++) recommended.append(Rows.text(host, "recyclerview_recommend", i)).append('\n');
        assertTrue(recommended.toString(), recommended.toString().contains("乙 | 添加"));
        EditText search = (EditText) host.find("search_edit_text");
        // A search that finds nobody shows the server's empty text.
        search.setText("19999999999");
        AppHost.pressAction(search);
        host.waitFor(2);
        assertEquals("没有找到与“19999999999”相关的内容", ShadowToast.getTextOfLatestToast());
        search.setText(b.phone);
        AppHost.pressAction(search);
        host.waitFor(2);
        assertEquals("用户 · 1", Rows.text(host, "recyclerview_search_result", 0));
        assertEquals("乙 | 乙 | 添加", Rows.text(host, "recyclerview_search_result", 1));

        Rows.row(host, "recyclerview_search_result", 1).findViewById(R.id.recommend_user_btn_add).performClick();
        host.settle();
        assertTrue(host.tap("bottom_user_confirm"));
        host.waitFor(2);
        assertEquals("乙 | 乙 | 已申请", Rows.text(host, "recyclerview_search_result", 1));
        assertTrue(b.call("v1/relation/friend/waiting").contains("\"userid\":\"" + a.id + "\""));

        assertTrue(host.tap("add_friend_by_copy"));
        host.waitFor(2);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(cm.getPrimaryClip()), cm.getPrimaryClip().getItemAt(0).getText().toString().contains("help.html?code="));
    }
}
